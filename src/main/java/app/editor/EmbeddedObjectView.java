package app.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * View of an applet, object or embed: a shaded box of the element's width and height with the
 * media icon in it; the content itself is not run in the editor.
 */
public final class EmbeddedObjectView extends PlaceholderImageView {
    /**
     * Shared by all these views and loaded on first use.
     */
    private static Icon mediaIcon;

    public EmbeddedObjectView(final Element elem) {
        super(elem);
    }

    /** Nothing is fetched: only the size is read. */
    @Override
    public void loadImage() {
        // No image is loaded and nothing is marked as failed.
        image = null;
        imgLoaded = false;
        failed = false;
        // The size comes only from the element's width and height attributes.
        width = attributeSize(HTML.Attribute.WIDTH);
        height = attributeSize(HTML.Attribute.HEIGHT);
    }

    @Override
    protected Icon getPlaceholderIcon() {
        if (mediaIcon == null) {
            mediaIcon = EditorIcons.getInsertMediaIcon();
        }
        return mediaIcon;
    }

    @Override
    public void paint(final Graphics g, final Shape a) {
        final Rectangle r = a.getBounds();
        final Color color = g.getColor();
        // The shade is filled first, so the superclass paint lands on top of it.
        g.setColor(new Color(0xEE, 0xEE, 0xEE));
        g.fillRect(r.x, r.y, r.width, r.height);
        super.paint(g, a);
        // The caller's colour is put back for whatever is painted next.
        g.setColor(color);
    }
}
