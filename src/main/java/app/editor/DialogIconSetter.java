package app.editor;

import javax.swing.ImageIcon;

/**
 * Side effect that sets the stored icon on the owner's button when run.
 */
final class DialogIconSetter extends SideEffect {

    private DialogIconTarget owner;
    private ImageIcon icon;

    DialogIconSetter(DialogIconTarget dit, ImageIcon imageIcon) {
        owner = dit;
        icon = imageIcon;
    }

    @Override
    public final void runEffect() {
        this.owner.button.setIcon(this.icon);
    }

}
