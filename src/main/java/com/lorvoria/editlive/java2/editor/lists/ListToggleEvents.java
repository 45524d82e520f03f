/*
 * Produces the text events for toggling a list at the selection. When the selection has a list
 * tag, it emits two events carrying the ListType of the style read from the list attributes;
 * otherwise it emits a single event with code 13.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.Action3;
import app.editor.EventFactory;
import app.editor.Function;
import app.editor.EditorPane;
import app.editor.Optional;
import app.editor.Supplier;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JTextPane;

/**
 * Builds the text events that toggle the list at the current selection.
 */
public final class ListToggleEvents implements Action3 {

    public final Collection<TextEvent> events(EditorPane context) {
        final EditorPane editor = context;

        Optional<ListTag> selected = ListHelper.getListTypeForSelection((JTextPane) editor);
        final ListType type = ListStyle.fromAttributes(ListHelper.getListAttributes(editor, editor.getEditorDocument())).map(ListStyle.TO_LIST_TYPE).get();
        return selected.mapOrElse(new Function<ListTag, Collection<TextEvent>>() {
            public final Collection<TextEvent> apply(ListTag tag) {
                // Code 15 is used for a ul tag and 14 for any other tag, followed by code 106 with
                // the same type.
                return Arrays.asList(
                    EventFactory.create(tag == ListTag.ul ? 15 : 14, type),
                    EventFactory.create(106, type)

                );
            }
        }, new Supplier<Collection<TextEvent>>() {
            public final Collection<TextEvent> get() {
                return Collections.singletonList(EventFactory.create(13));
            }
        });
    }

    public final void finish() {
    }

}
