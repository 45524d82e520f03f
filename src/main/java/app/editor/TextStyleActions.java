/*
 * Creates the six text style actions: bold, italic, underline, superscript, subscript and strike.
 * For each name, forMenu picks a message, icon, mnemonic, optional shortcut and three command
 * numbers. createAction then builds a LorvoriaAction, binds it to an attribute and adds its
 * enabling filters. It registers the action with the handler before returning it wrapped.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerCore;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public final class TextStyleActions extends MenuActionHandler {
    
    public TextStyleActions(ActionHandlerCore actionHandler, Editor editor) {
        super(actionHandler, editor);
    }
    
    @Override
    public final Maybe<Action2> forMenu(String attribute) {
        if ("bold".equals(attribute)) {
            // Only bold, italic and underline get accelerators, built with the platform menu
            // shortcut mask. The other three styles pass null.
            return createAction(282, EditorIcons.getBoldIcon(), 'B',
                KeyStroke.getKeyStroke('B', ActionHandlerCore.getMenuShortcutMask()), 
                40, 28, 27);
        } else if ("italic".equals(attribute)) {
            return createAction(283, EditorIcons.getItalicIcon(), 'I',
                KeyStroke.getKeyStroke('I', ActionHandlerCore.getMenuShortcutMask()),
                39, 26, 25);
        } else if ("underline".equals(attribute)) {
            return createAction(284, EditorIcons.getUnderlineIcon(), 'U',
                KeyStroke.getKeyStroke('U', ActionHandlerCore.getMenuShortcutMask()),
                38, 24, 23);
        } else if ("superscript".equals(attribute)) {
            return createAction(285, EditorIcons.getSuperscriptIcon(), 'P', null, 37, 41, 42);
        } else if ("subscript".equals(attribute)) {
            return createAction(286, EditorIcons.getSubscriptIcon(), 'S', null, 36, 43, 44);
        } else if ("strike".equals(attribute)) {
            return createAction(287, EditorIcons.getStrikethroughIcon(), 'K', null, 35, 45, 46);
        }
        
        return Maybe.empty();
    }

    /**
     * The last three ints are the bound attribute, then the off command, then the on command, in
     * that order. For bold these are 40, 28 and 27.
     */
    private Maybe<Action2> createAction(int i, Icon icon, int mnemonicKey, KeyStroke acceleratorKey, int attributeKey, int offAction, int onAction) {
        LorvoriaAction action = new LorvoriaAction();
        action.putValue(Action.NAME, Messages.get(i));
        action.putValue(Action.SMALL_ICON, icon);
        // The int mnemonic is boxed to Integer, the type Swing reads for MNEMONIC_KEY. For
        // example, 'B' becomes 66, the VK_B code.
        action.putValue(Action.MNEMONIC_KEY, mnemonicKey);
        action.putValue(Action.ACCELERATOR_KEY, acceleratorKey);
        action.putValue("showcheckmark", Boolean.TRUE);

        bindAttribute(action, attributeKey);
        action.addEnabledFilter(documentFilter);
        action.addEnabledFilter(selectionFilter);
        // hasSelectionFilter is added only when the handler does not ignore selection. Otherwise
        // documentFilter and selectionFilter alone gate the action.
        if (!actionHandler.ignoresSelection()) {
            action.addEnabledFilter(actionHandler.hasSelectionFilter());
        }
        
        // Registration hands the action and both command numbers to the handler before the wrapped
        // action is returned.
        ActionRegistration registration = new ActionRegistration(action,
                offAction, onAction);
        actionHandler.register(registration);
        
        return Maybe.of(ActionWrapper.wrap(action));
    }

}
