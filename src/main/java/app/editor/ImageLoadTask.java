/*
 * Renders a view's MathML source into an image and, on success, installs it on the owning view and
 * makes the view tree lay out and paint again. When rendering returns nothing, the owner falls
 * back to reading its src attribute and nothing else is touched. It writes the owner's
 * package-visible fields directly.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.text.View;

final class ImageLoadTask implements Runnable {
    private String source;
    private MathmlImageView owner;

    ImageLoadTask(MathmlImageView owner, String content) {
        this.owner = owner;
        this.source = content;
    }

    public final void run() {
        this.owner.loadedImage = this.owner.renderMathml(this.source);
        if (this.owner.loadedImage == null) {
            this.owner.readSrcAttribute();
            return;
        }
        this.owner.imageSize = new Dimension(this.owner.loadedImage.getWidth(this.owner.getContainer()), this.owner.loadedImage.getHeight(this.owner.getContainer()));
        this.owner.width = this.owner.imageSize.width;
        this.owner.height = this.owner.imageSize.height;
        // Walks up to the topmost view and calls preferenceChanged only there, so the whole tree
        // re-measures with the new width and height.
        View outermostParent = this.owner.getParent();
        while (outermostParent != null) {
            if (outermostParent.getParent() == null) {
                outermostParent.preferenceChanged(null, true, true);
            }
            outermostParent = outermostParent.getParent();
        }
        this.owner.image = this.owner.loadedImage;
        this.owner.imgLoaded = true;
        // The image here is the non-null rendered one, so this records the load as not failed.
        this.owner.failed = this.owner.image == null;
        if (this.owner.getContainer() != null) {
            this.owner.getContainer().repaint();
        }
        this.owner.safePreferenceChanged();
    }
}
