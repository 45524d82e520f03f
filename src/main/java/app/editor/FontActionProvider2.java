/*
 * Turns an action name into a menu item for font formatting. The size, style and face names each
 * build a FontAction, in modes 2, 0 and 1, give it a label and mnemonic, subscribe it with
 * addListener, gate it on the selection filter, register it with the action handler and then add
 * the format filter. The select and synonyms names build their own action types gated on the
 * selection filter alone.
 */
package app.editor;

import java.awt.event.KeyEvent;

/**
 * This class provides the actions related to font style, family and size, as well as the
 * select and synonyms actions.
 */
public final class FontActionProvider2 extends ActionProvider {

    public FontActionProvider2(final com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler actionHandler, final Editor editor) {
        super(actionHandler, editor);
    }

    @Override public Optional<Action2> createAction(final String name) {
        final Optional<Action2> optAction;

        // Two names share this branch, so size and fontsize give identical bullet items, each
        // built around a fresh FontAction.
        if ("size".equals(name) || "fontsize".equals(name)) {
            final FontAction fontAction;
            (fontAction = new FontAction(this.actionHandler.getContext(), 2, this.textListener, null)).
                    putValue("MnemonicKey", KeyEvent.VK_S);
            fontAction.putValue("Name", Messages.getMessage(227));
            this.addListener(fontAction);
            fontAction.addEnabledFilter(this.selectionFilter);
            // The format filter is attached only after registration, on the same object.
            this.actionHandler.registerAction(fontAction);
            fontAction.addEnabledFilter(this.formatFilter);
            optAction = Optional.of(ActionWrapper.createBulletItem(fontAction));
        } else if ("style".equals(name)) {
            // Style is the only FontAction here built with an icon, the remove formatting icon,
            // and it is wrapped as a plain item rather than a bullet or marked item.
            final FontAction fontAction;
            (fontAction = new FontAction(this.actionHandler.getContext(), 0, this.textListener, EditorIcons.getRemoveFormattingIcon())).
                    putValue("MnemonicKey", KeyEvent.VK_T);
            fontAction.putValue("Name", Messages.getMessage(305));
            this.addListener(fontAction);
            fontAction.addEnabledFilter(this.selectionFilter);
            this.actionHandler.registerAction(fontAction);
            fontAction.addEnabledFilter(this.formatFilter);
            optAction = Optional.of(ActionWrapper.createPlainItem(fontAction));
        } else if ("face".equals(name) || "fontface".equals(name)) {
            final FontAction fontAction;
            (fontAction = new FontAction(this.actionHandler.getContext(), 1, this.textListener, null)).
                    putValue("Name", Messages.getMessage(306));
            fontAction.putValue("MnemonicKey", KeyEvent.VK_F);
            this.addListener(fontAction);
            fontAction.addEnabledFilter(this.selectionFilter);
            this.actionHandler.registerAction(fontAction);
            fontAction.addEnabledFilter(this.formatFilter);
            optAction = Optional.of(ActionWrapper.createMarkedItem(fontAction));
        } else if ("select".equals(name)) {
            // FontSelectAction takes its label and the context's font settings as constructor
            // arguments; unlike the FontAction branches it is never passed to registerAction and
            // gets no format filter.
            final FontSelectAction fontSelectAction;
            (fontSelectAction = new FontSelectAction(Messages.getMessage(851), this.textListener,
                    this.actionHandler.getContext().getFontSettings()
            )).putValue("MnemonicKey", KeyEvent.VK_E);
            this.addListener(fontSelectAction);
            fontSelectAction.addEnabledFilter(this.selectionFilter);
            optAction = Optional.of(ActionWrapper.createIndentItem(fontSelectAction));
        } else if ("synonyms".equals(name)) {
            // SynonymsAction receives the whole action handler and is not passed to addListener;
            // the selection filter is its only filter.
            final SynonymsAction synonymsAction;
            (synonymsAction = new SynonymsAction(this.actionHandler, this.textListener)).addEnabledFilter(this.selectionFilter);
            optAction = Optional.of(ActionWrapper.createIndentItem(synonymsAction));
        } else
            optAction = Optional.empty();

        // Empty for every name not matched above.
        return optAction;
    }

}
