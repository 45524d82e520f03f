package app.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.accessibility.AccessibleContext;
import javax.swing.ImageIcon;

/**
 * ImageIcon which only will be downloaded
 * once the methods of ImageIcon are called.
 * If the url is null, the icon reports a size of 16x16 px.
 * To create instance of this class, please use {@link #create(URL)}.
 */
public final class LazyImageIcon extends ImageIcon {

    private final URL url;
    /**
     * Created on first use and then kept, even when it holds the blank fallback image, so a failed
     * fetch is never retried.
     */
    private ImageIcon delegate;

    /**
     * Creates a lazy instance with URL from which the
     * image has to be downloaded.
     *
     * @param url to be used for image download.
     */
    private LazyImageIcon(URL url) {
        // The ImageIcon superclass holds no image; every overridden accessor reads from the
        // delegate instead.
        this.url = url;
    }

    /**
     * Creates lazy instance with URL for image
     * to be downloaded in future.
     *
     * @param url location of the image, must not be null.
     * @return lazily loaded icon.
     */
    public static ImageIcon create(URL url) {
        // Null urls are refused here, before an instance is built.
        Preconditions.checkNotNull(url);
        return new LazyImageIcon(url);
    }

    /**
     * Loads delegate instance and returns its context.
     *
     * @return laze image icon`s context.
     */
    @Override
    public final AccessibleContext getAccessibleContext() {
        // The first call to any overridden method performs the image fetch on the calling thread,
        // which may be the event dispatch thread during painting.
        load();
        return delegate.getAccessibleContext();
    }

    /**
     * Loads delegate instance and returns its description.
     *
     * @return laze image icon`s description.
     */
    @Override
    public final String getDescription() {
        load();
        return delegate.getDescription();
    }

    /**
     * Loads delegate instance and returns its image.
     *
     * @return laze image icon`s image.
     */
    @Override
    public final Image getImage() {
        load();
        return delegate.getImage();
    }

    /**
     * Loads delegate instance and returns its image load status.
     *
     * @return laze image icon`s image load status.
     */
    @Override
    public final int getImageLoadStatus() {
        load();
        return delegate.getImageLoadStatus();
    }

    /**
     * Loads delegate instance and returns its image observer.
     *
     * @return laze image icon`s image observer.
     */
    @Override
    public final ImageObserver getImageObserver() {
        load();
        return delegate.getImageObserver();
    }

    /**
     * Loads delegate instance and sets its description.
     *
     * @param description laze image icon`s description.
     */
    @Override
    public final void setDescription(String description) {
        load();
        delegate.setDescription(description);
    }

    /**
     * Loads delegate instance and sets its image.
     *
     * @param image to be set.
     */
    @Override
    public final void setImage(Image image) {
        load();
        // The image is fetched first even though it is replaced right away.
        delegate.setImage(image);
    }

    /**
     * Loads delegate instance and sets its image observer.
     *
     * @param observer image observer to be set.
     */
    @Override
    public final void setImageObserver(ImageObserver observer) {
        load();
        delegate.setImageObserver(observer);
    }

    /**
     * Loads delegate instance and returns its icon height.
     * If url is null, then default icon height is returned - 16 px.
     *
     * @return laze image icon`s height.
     */
    @Override
    public final int getIconHeight() {
        if (this.url == null) return 16;
        load();
        return delegate.getIconHeight();
    }

    /**
     * Loads delegate instance and returns its icon width.
     * If url is null, then default icon width is returned - 16 px.
     *
     * @return laze image icon`s width.
     */
    @Override
    public final int getIconWidth() {
        if (this.url == null) return 16;
        load();
        return delegate.getIconWidth();
    }

    /**
     * Downloads image by {@link #url} and creates
     * image icon with it.
     * If downloading returns null, then default image
     * of 16x16 px will be used as icon.
     */
    private void load() {
        if (this.delegate == null) {
            // Fetched through HttpClientManager; a null result falls back to a 16x16 TYPE_INT_RGB
            // image, whose pixels start at 0 and so draw black.
            final Image image = new HttpClientManager().getImage(this.url);
            if (image == null) this.delegate = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
            else this.delegate = new ImageIcon(image);
        }
    }

    /**
     * Loads delegate instance and paints its icon.
     *
     * @param c component to be painted.
     * @param g graphics to be used.
     * @param x left X coordinate from which
     *          to paint the icon.
     * @param y upper Y coordinate from which
     *          to paint the icon.
     */
    @Override
    public final synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        // Synchronized, unlike the other overrides, so concurrent paints of this icon run one at a
        // time.
        load();
        delegate.paintIcon(c, g, x, y);
    }
}
