/*
 * Maps two action names to menu items and returns empty for any other name. The about item's label
 * is message 274 filled with the product name, followed by an ellipsis, and it carries the small
 * logo. The debug item wraps a DebugToggleAction bound to the context's event broadcaster.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.KeyEvent;

/**
 * Provides the About... action and the debug toggle action.
 */
public final class AboutDebugProvider extends ActionProvider {
    public AboutDebugProvider(final com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler actionHandler, final Editor editor) {
        super(actionHandler, editor);
    }

    @Override public Optional<Action2> createAction(final String name) {
        final Optional<Action2> optAction;

        if ("eljaboutelj".equals(name)) {
            final String fullName = Messages.getMessage(274, EditorContext.getProductName()) + "...";
            // Triggering the about action broadcasts KeyEvent.VK_T through the provider's
            // eventListener, using the effect built by CommandEffects.broadcast and adapted by
            // ActionListeners.fromEffect.
            final LorvoriaAction action;
            (action = new LorvoriaAction(fullName, EditorIcons.getSmallLogo())).addActionListener(
                    ActionListeners.fromEffect(com.lorvoria.editlive.java2.editor.actionhandler.CommandEffects.broadcast(this.eventListener, KeyEvent.VK_T))
            );
            optAction = Optional.of(ActionWrapper.createActionItem(action));
        } else if ("enabledebug".equals(name))
            optAction = Optional.of(ActionWrapper.createActionItem(new DebugToggleAction(actionHandler.getContext().eventBroadcaster)));
        else
            optAction = Optional.empty();

        return optAction;
    }


}
