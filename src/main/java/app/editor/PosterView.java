/*
 * Shows the image named by the element's poster attribute with a fixed overlay icon painted on
 * top. It reports spans at least as large as that icon and shows nothing while the image loads.
 */
package app.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.text.Element;
import javax.swing.text.View;

public final class PosterView extends ImageView
{
    public static final Icon icon = EditorIcons.getVideoOverlayIcon();
    /**
     * A zero-sized icon that paints nothing, used as the loading image.
     */
    private Icon _loadingIcon = new Icon()
    {

        @Override
        public final void paintIcon(Component c, Graphics g, int x, int y)
        {
        }

        @Override
        public final int getIconWidth()
        {
            return 0;
        }

        @Override
        public final int getIconHeight()
        {
            return 0;
        }
    };

    public PosterView(Element elem)
    {
        super(elem, false);
    }

    @Override
    public final Icon getLoadingImageIcon()
    {
        return _loadingIcon;
    }

    @Override
    public final URL getImageURL()
    {
        final Optional<String> uriOpt = Optional.ofNullable(getElement().getAttributes().getAttribute("poster"))
                .map(ToStrings.toStringFunction());
        // With no poster attribute, null is passed on to calculateImageURL.
        return calculateImageURL(uriOpt.orElseValue(null));
    }

    @Override
    public final float getPreferredSpan(int axis)
    {
        final float s = super.getPreferredSpan(axis);
        if (axis == View.X_AXIS)
        {
            // Each axis is at least the overlay's size: a 20 pixel wide image with a 48 pixel wide
            // icon reports 48.
            return Math.max(s, icon.getIconWidth());
        }
        return Math.max(s, icon.getIconHeight());
    }

    @Override
    public final void paint(Graphics g, Shape a)
    {
        super.paint(g, a);
        GraphicsUtil.paintIconInShape(getContainer(), g, icon, a);
    }
}
