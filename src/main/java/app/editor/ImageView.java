package app.editor;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * HTML image view whose source URL goes through the editor's resolver, painting the annotations
 * registered for its tag. A click selects the image (event 208 through the event source). The
 * resizable flag is kept for inline resizing by mouse, which the editor does not offer yet: images
 * are sized by their attributes.
 */
public class ImageView extends javax.swing.text.html.ImageView implements AnnotatableView, AnnotationMouseListener {
    private final Function<String, URL> resolver;
    private final EditorEventSource events;
    private AnnotationSet annotations;

    /**
     * The page's images as Swing's view reads them (the document's "imageCache" property). An image
     * from the web is loaded once a document as the dialogs' previews load theirs, through the
     * editor's HTTP layer and its content cache, so a reopened page asks for it with
     * If-Modified-Since and the login is asked once; a local one is read as Swing reads it.
     */
    private static final class PageImages extends Hashtable<URL, Image> {
        /**
         * Local URLs are never stored: each get makes a fresh Toolkit image. Web images are kept
         * per URL for as long as the document keeps this table.
         */
        @Override
        public synchronized Image get(final Object url) {
            final URL src = (URL) url;
            if (UrlResolver.isLocalProtocol(src.getProtocol())) {
                return Toolkit.getDefaultToolkit().createImage(src);
            }
            Image image = super.get(src);
            // get is synchronized, so the check and the put happen under one lock and each URL
            // gets one image.
            if (image == null) {
                image = Toolkit.getDefaultToolkit().createImage(new HttpImageSource(src));
                put(src, image);
            }
            return image;
        }
    }

    /** Produces the image of a URL once the HTTP layer has loaded it, off the event thread. */
    private static final class HttpImageSource implements ImageProducer {
        private final URL url;
        /**
         * This is volatile because it is set from the HTTP callback and read from other threads.
         */
        private volatile ImageProducer loaded;

        HttpImageSource(final URL url) {
            this.url = url;
        }

        @Override
        public void startProduction(final ImageConsumer consumer) {
            // Once the image has loaded, later consumers are fed from it without another request.
            if (loaded != null) {
                loaded.startProduction(consumer);
                return;
            }
            // Until loaded is set, each consumer starting production makes its own request.
            new HttpClientManager().getImageAsync(url, (image, error) -> {
                if (image == null) {
                    // A failed load ends production with IMAGEERROR, so the consumer stops
                    // waiting.
                    consumer.imageComplete(ImageConsumer.IMAGEERROR);
                } else {
                    // The plain ImageFilter passes the loaded image's pixels through unchanged.
                    loaded = new FilteredImageSource(image.getSource(), new ImageFilter());
                    loaded.startProduction(consumer);
                }
            });
        }

        @Override
        public void addConsumer(final ImageConsumer consumer) {
            // Adding a consumer starts production for it at once.
            startProduction(consumer);
        }

        @Override
        public boolean isConsumer(final ImageConsumer consumer) {
            // Before loading, no consumer counts as registered.
            return loaded != null && loaded.isConsumer(consumer);
        }

        @Override
        public void removeConsumer(final ImageConsumer consumer) {
            if (loaded != null) {
                loaded.removeConsumer(consumer);
            }
        }

        @Override
        public void requestTopDownLeftRightResend(final ImageConsumer consumer) {
            if (loaded != null) {
                loaded.requestTopDownLeftRightResend(consumer);
            }
        }
    }

    public ImageView(final Element elem, final boolean resizable) {
        this(elem, resizable, null, null);
    }

    /**
     * @param resolver turns a src into the URL to load; null resolves against the document base
     */
    public ImageView(final Element elem, final boolean resizable, final EditorEventSource events,
                     final Function<String, URL> resolver) {
        super(elem);
        // There is one table per document, shared by all its image views. An existing table is
        // kept.
        if (getDocument().getProperty("imageCache") == null) {
            getDocument().putProperty("imageCache", new PageImages());
        }
        this.resolver = resolver;
        this.events = events;
    }

    /**
     * Selects the image, as a click on an embed selects it; the caret's own click handling is
     * skipped. Inside a view that handles clicks itself (an embed's thumbnail) that view gets them.
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
        // The nearest enclosing listener view takes the click. Selection fires only when there is
        // none.
        final AnnotationMouseListener enclosing = enclosing();
        if (enclosing != null) {
            enclosing.mouseClicked(e);
        } else if (events != null) {
            events.fire(208, getElement());
            // The event is consumed so the caret's own click handling does not run.
            e.consume();
        }
    }

    private AnnotationMouseListener enclosing() {
        // The search starts at the parent, so this view never finds itself.
        for (View view = getParent(); view != null; view = view.getParent()) {
            if (view instanceof AnnotationMouseListener) {
                return (AnnotationMouseListener) view;
            }
        }
        return null;
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        final AnnotationMouseListener enclosing = enclosing();
        if (enclosing != null) {
            enclosing.mousePressed(e);
        }
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        final AnnotationMouseListener enclosing = enclosing();
        if (enclosing != null) {
            enclosing.mouseReleased(e);
        }
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        final AnnotationMouseListener enclosing = enclosing();
        if (enclosing != null) {
            enclosing.mouseEntered(e);
        }
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        final AnnotationMouseListener enclosing = enclosing();
        if (enclosing != null) {
            enclosing.mouseExited(e);
        }
    }

    /** The icon shown for an image that failed to load. */
    public static Icon getBrokenImage() {
        return UIManager.getIcon("html.missingImage");
    }

    @Override
    public void setViewAnnotationManager(final AnnotationSet annotations) {
        this.annotations = annotations;
    }

    @Override
    public URL getImageURL() {
        final Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        return calculateImageURL(src == null ? null : src.toString());
    }

    /** The URL of the src, or null for no src or one that makes no URL. */
    public URL calculateImageURL(final String src) {
        if (src == null) {
            return null;
        }
        if (resolver != null) {
            // The resolver's result, which may be null, is returned as it is.
            return resolver.apply(src);
        }
        try {
            // The src is resolved against the document base. A relative src with no base throws
            // and yields null.
            return new URL(((HTMLDocument) getDocument()).getBase(), src);
        } catch (final MalformedURLException e) {
            return null;
        }
    }

    @Override
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // Annotations stay null until setViewAnnotationManager is called.
        if (annotations != null) {
            annotations.updateProperties(this);
        }
    }

    @Override
    public void paint(final Graphics g, final Shape a) {
        super.paint(g, a);
        if (annotations != null) {
            // Annotations are painted after the image, so they appear on top.
            annotations.paint(g, a);
        }
    }

    @Override
    public String getToolTipText(final float x, final float y, final Shape allocation) {
        // An annotation's tooltip takes precedence. Otherwise Swing's own tooltip is used.
        final String text = annotations == null ? null : annotations.getToolTipText(x, y, allocation.getBounds());
        return text != null ? text : super.getToolTipText(x, y, allocation);
    }
}
