/*
 * Reads a custom image component's button image when the effect runs, then hands it and this
 * target to a DialogIconSetter scheduled through SwingTasks.runLater; the setter reaches the
 * button through this target.
 */
package app.editor;

import com.lorvoria.editlive.custom.ImageDialogComponent;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

final class DialogIconTarget extends SideEffect {

    private ImageDialogComponent component;
    final JToggleButton button;

    DialogIconTarget(ImageDialogComponent component, JToggleButton imageButton) {
        this.component = component;
        this.button = imageButton;
    }

    @Override
    public final void runEffect() {
        final ImageIcon buttonImage = component.getButtonImage();
        SwingTasks.runLater(new DialogIconSetter(this, buttonImage));
    }
}
