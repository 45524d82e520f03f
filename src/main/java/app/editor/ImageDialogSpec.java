/*
 * Pairs an ImageDialogComponent subclass with an argument array; both are stored exactly as given,
 * and the array is not copied.
 */
package app.editor;

import com.lorvoria.editlive.custom.ImageDialogComponent;

public final class ImageDialogSpec {

    public final Class<? extends ImageDialogComponent> imageDialogClass;

    public final Object[] args;

    public ImageDialogSpec(Class<? extends ImageDialogComponent> imageDialogClass, Object[] args) {
        this.imageDialogClass = imageDialogClass;
        this.args = args;
    }

}
