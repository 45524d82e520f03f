/*
 * Sends one event per custom tag whose view info has state 0, telling listeners whether that tag
 * is active in the editor pane. The work lives in a SideEffect returned by getRefreshListener.
 * When it runs, it does nothing once the Cancellable reports cancelled. Otherwise it attaches the
 * action catalog to the pane, then walks the controller's custom views, checking each tag against
 * the pane. All five collaborators are fixed at construction and shared by that listener.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.CustomViewInfo;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.plugins.EventBroadcaster;

import app.editor.ActionCatalog;
import app.editor.Cancellable;
import app.editor.EventFactory;
import app.editor.SideEffect;
import app.editor.TagToggle;

import java.util.Map;

import javax.swing.text.html.HTML;

final class CustomViewBroadcaster {
    private final ActionCatalog operationRunner;
    private final CustomTagController customTagController;
    private final app.editor.EditorPane rootView;
    private final EventBroadcaster eventBroadcaster;
    private final Cancellable stateFlags;
    /**
     * The same listener instance is returned on every call, so a caller that registers it twice
     * gets the event pass twice per run.
     */
    private final SideEffect refreshListener = new SideEffect() {
        @Override
        public final void runEffect() {
            if (!stateFlags.isCancelled()) {
                operationRunner.attach(rootView);
                final Map<HTML.Tag, CustomViewInfo> customViews = customTagController.getCustomViews();
                // An empty map broadcasts nothing, but the catalog has already been attached to
                // the pane by this point.
                if (!customViews.isEmpty()) {
                    for (Map.Entry<HTML.Tag, CustomViewInfo> entry : customViews.entrySet()) {
                        final HTML.Tag tag = entry.getKey();
                        final CustomViewInfo viewInfo = entry.getValue();
                        // Views with any state other than 0 are skipped, so they get no event
                        // either way.
                        if (viewInfo.getState() == 0) {
                            final boolean tagActive = TagToggle.isTagActive(rootView, tag);
                            // 114 when the tag is active, else 113
                            final int id = tagActive ? 114 : 113;
                            // The event carries the tag's string form as its payload, so a
                            // listener tells tags apart by name and not by the HTML.Tag object.
                            eventBroadcaster.broadcastEvent(EventFactory.create(id, tag.toString()));
                        }
                    }
                }
            }
        }
    };

    public CustomViewBroadcaster(ActionCatalog operationRunner, CustomTagController customTagController, app.editor.EditorPane rootView, EventBroadcaster eventBroadcaster, Cancellable stateFlags) {
        this.operationRunner = operationRunner;
        this.customTagController = customTagController;
        this.rootView = rootView;
        this.eventBroadcaster = eventBroadcaster;
        this.stateFlags = stateFlags;
    }

    public final SideEffect getRefreshListener() {
        return refreshListener;
    }
}
