/*
 * Builds the insert and properties items for media through ActionBuilder, each labelled with a
 * message plus an ellipsis and showing the insert media icon; other names give empty.
 */
package app.editor;

/**
 * Creates actions for media (embed elements).
 */
public final class MediaActionProvider extends ActionProvider {

    public MediaActionProvider(final com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler actionHandler, final Editor editor) {
        super(actionHandler, editor);
    }

    @Override public Optional<Action2> createAction(final String name) {
        final Optional<Action2> optAction;

        // insertmedia is gated on the editable, selection and format filters and fires command
        // 354; propmedia is gated only on the editable and media selection filters and fires 355.
        if ("insertmedia".equals(name))
            optAction = Optional.of(ActionWrapper.createActionItem(
                    ActionBuilder.builder()
                            .name(Messages.getMessage(1636) + "...")
                            .enabledIf(editableFilter, selectionFilter, formatFilter)
                            .listener(listenerFor(354))
                            .icon(EditorIcons.getInsertMediaIcon())
            ));
        else if ("propmedia".equals(name))
            optAction = Optional.of(ActionWrapper.createActionItem(
                    ActionBuilder.builder()
                            .name(Messages.getMessage(1669) + "...")
                            .enabledIf(editableFilter, mediaSelectionFilter)
                            .listener(listenerFor(355))
                            .icon(EditorIcons.getInsertMediaIcon())
            ));
        else
            optAction = Optional.empty();

        return optAction;
    }

}
