/*
 * Loads the src image through the AWT toolkit in the background, and an ImageObserver records its
 * size and whether it has loaded or failed. Each change the observer reports becomes a layout
 * request through safePreferenceChanged, which moves the request onto the event thread. paint
 * draws the image only once it has fully loaded. Until then it draws a grey outline with the
 * placeholder icon centred inside. changedUpdate clears src and starts a fresh load, and the caret
 * treats the whole view as one object with a position before it and one after it.
 */
package app.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * An image standing in for an element the editor cannot show itself (an unregistered custom tag,
 * MathML): the image of the src (the src attribute unless set beforehand), at the element's width
 * and height or the image's own size; the broken-image icon while there is none.
 */
public class PlaceholderImageView extends View {
    /**
     * The load in progress; the observer compares each callback's image with this field, so
     * reports from a load that a reload has replaced are ignored.
     */
    protected Image image;
    protected boolean imgLoaded;
    protected boolean failed;
    /** The source to load; read from the src attribute when null. */
    protected String src;
    /**
     * Pixel size taken from the attributes or, when an attribute gives 0, from the image once it
     * reports its size; 0 means still unknown, and getPreferredSpan then sizes the view to the
     * icon.
     */
    protected int width;
    protected int height;

    public PlaceholderImageView(final Element elem) {
        super(elem);
        loadImage();
    }

    /** Starts loading the image of src; the view resizes itself once the size is known. */
    public void loadImage() {
        if (src == null) {
            src = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        }
        // Every field is reset first, so a reload after changedUpdate does not keep the old image,
        // flags or size.
        image = null;
        imgLoaded = false;
        failed = false;
        width = attributeSize(HTML.Attribute.WIDTH);
        height = attributeSize(HTML.Attribute.HEIGHT);
        final URL url = resolve(src);
        // With no src, or one that cannot be made into a URL, the view stays failed and only the
        // icon is painted.
        if (url == null) {
            failed = true;
            return;
        }
        final Image loading = Toolkit.getDefaultToolkit().createImage(url);
        image = loading;
        final ImageObserver observer = new ImageObserver() {
            @Override
            public boolean imageUpdate(final Image img, final int flags, final int x, final int y, final int w, final int h) {
                // Returning false tells the toolkit to stop sending updates for an image this view
                // no longer shows.
                if (img != image) {
                    return false;
                }
                if ((flags & (ERROR | ABORT)) != 0) {
                    failed = true;
                } else {
                    // A size given in the attributes wins; the image's own size fills in only an
                    // axis whose attribute gave 0.
                    if ((flags & WIDTH) != 0 && attributeSize(HTML.Attribute.WIDTH) == 0) {
                        width = w;
                    }
                    if ((flags & HEIGHT) != 0 && attributeSize(HTML.Attribute.HEIGHT) == 0) {
                        height = h;
                    }
                    // ALLBITS marks a complete still image and FRAMEBITS a complete frame of an
                    // animated one; either counts as loaded.
                    imgLoaded = (flags & (ALLBITS | FRAMEBITS)) != 0;
                }
                final boolean done = failed || imgLoaded;
                // A new layout is needed when a dimension arrives or the load ends, because both
                // can change the preferred span.
                if (done || (flags & (WIDTH | HEIGHT)) != 0) {
                    safePreferenceChanged();
                }
                // Returning true keeps the updates coming until the load has finished or failed.
                return !done;
            }
        };
        // prepareImage returns true when the image is already complete, for example when it is
        // cached. The observer may then never be called, so the state and size are set here.
        if (Toolkit.getDefaultToolkit().prepareImage(loading, -1, -1, observer)) {
            imgLoaded = true;
            width = width == 0 ? loading.getWidth(null) : width;
            height = height == 0 ? loading.getHeight(null) : height;
        }
    }

    private URL resolve(final String source) {
        if (source == null) {
            return null;
        }
        try {
            final Document doc = getDocument();
            // A relative src resolves against the HTML document's base. With no base, only an
            // absolute src succeeds, and a MalformedURLException yields null.
            return new URL(doc instanceof HTMLDocument ? ((HTMLDocument) doc).getBase() : null, source);
        } catch (final MalformedURLException e) {
            return null;
        }
    }

    /** The width or height attribute in pixels, 0 when unset or relative. */
    protected int attributeSize(final HTML.Attribute key) {
        final CssLength length = CssLength.parse(getElement().getAttributes().getAttribute(key));
        return length == null || length.isPercentage() ? 0 : (int) length.getValue(0);
    }

    /** Asks for a new layout on the event thread, under the document's read lock. */
    protected void safePreferenceChanged() {
        // Observer callbacks arrive on the image loader's threads, so those calls are reposted to
        // the event thread. The layout change runs there under the read lock so the document
        // cannot change while views are measured.
        if (SwingUtilities.isEventDispatchThread()) {
            final Document doc = getDocument();
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).readLock();
            }
            try {
                preferenceChanged(null, true, true);
            } finally {
                if (doc instanceof AbstractDocument) {
                    ((AbstractDocument) doc).readUnlock();
                }
            }
            // Repaint even when the size is the same, so newly arrived pixels or a failure become
            // visible.
            if (getContainer() != null) {
                getContainer().repaint();
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    safePreferenceChanged();
                }
            });
        }
    }

    @Override
    public void changedUpdate(final DocumentEvent e, final Shape a, final ViewFactory f) {
        super.changedUpdate(e, a, f);
        // Clearing src makes loadImage read the attribute again, since the change may have
        // replaced it.
        src = null;
        loadImage();
        preferenceChanged(null, true, true);
    }

    /** The icon painted while no image can be shown. */
    protected Icon getPlaceholderIcon() {
        return ImageView.getBrokenImage();
    }

    @Override
    public void paint(final Graphics g, final Shape a) {
        final Rectangle r = a.getBounds();
        // A partly loaded image is not drawn; the placeholder stays until the whole image or frame
        // is ready.
        if (image != null && imgLoaded && !failed) {
            g.drawImage(image, r.x, r.y, r.width, r.height, getContainer());
            return;
        }
        final Icon icon = getPlaceholderIcon();
        g.setColor(Color.GRAY);
        // One is taken off each side so the outline falls inside the bounds.
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        if (icon != null) {
            // The icon is centred: in a box 40 wide with a 16-pixel icon, it starts 12 pixels in.
            icon.paintIcon(getContainer(), g, r.x + (r.width - icon.getIconWidth()) / 2,
                    r.y + (r.height - icon.getIconHeight()) / 2);
        }
    }

    @Override
    public float getPreferredSpan(final int axis) {
        final int size = axis == X_AXIS ? width : height;
        if (size > 0) {
            return size;
        }
        final Icon icon = getPlaceholderIcon();
        // Without an icon the span is 16. With one it is the icon's size plus 2 for the one-pixel
        // outline on each side: a 16-pixel icon gives 18.
        return icon == null ? 16 : (axis == X_AXIS ? icon.getIconWidth() : icon.getIconHeight()) + 2;
    }

    /** The bottom sits on the baseline of the line, like an image. */
    @Override
    public float getAlignment(final int axis) {
        return axis == Y_AXIS ? 1f : super.getAlignment(axis);
    }

    @Override
    public Shape modelToView(final int pos, final Shape a, final Position.Bias b) {
        final Rectangle r = a.getBounds();
        // The end offset puts a zero-width caret at the right edge; any other position puts it at
        // the left edge.
        if (pos == getEndOffset()) {
            r.x += r.width;
        }
        r.width = 0;
        return r;
    }

    @Override
    public int viewToModel(final float x, final float y, final Shape a, final Position.Bias[] bias) {
        final Rectangle r = a.getBounds();
        // A click in the left half maps to the start and one in the right half to the end: with x
        // 10 and width 20, x 19 gives the start and x 20 the end.
        if (x < r.x + r.width / 2f) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }
}
