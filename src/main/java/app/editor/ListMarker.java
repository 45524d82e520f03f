/*
 * Paints the marker beside one list item: an image from list-style-image when one loads, otherwise
 * a bullet shape or an ordinal label chosen by the list style type. Images are downloaded relative
 * to the style sheet base. The constructor loads the list's own image once, while paintMarker
 * loads again whenever an item names a different image. The marker sits left of the item box when
 * outside is true and right of it otherwise. Before painting, the box is narrowed to the bounds of
 * the item's first paragraph line so the marker lines up with the text.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

class ListMarker
{
    private static final Log _log = LogFactory.getLog(ListMarker.class);
    private Icon _image;
    private String _styleImage;
    private String _styleType;
    private StyleSheet _styleSheet;
    /**
     * True places markers and the period on the left; false mirrors both for right-to-left lists.
     */
    private boolean _outside;
    
    ListMarker()
    {
        _outside = true;
    }

    public ListMarker(AttributeSet attrs, StyleSheet styles, boolean outside)
    {
        _styleSheet = styles;
        _outside = outside;
        final Object img = attrs.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        _styleImage = img instanceof CssUrl ? ((CssUrl) img).getUrl() : null;
        _styleType = null;
        // The style type is kept only when no image loaded, so an image that loads always wins
        // over the type.
        _image = loadImage(styles, _styleImage);
        if (_image == null)
        {
            _styleType = attrs.getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null ? null : String.valueOf(attrs.getAttribute(CSS.Attribute.LIST_STYLE_TYPE));
        }
    }

    private static ImageIcon loadImage(StyleSheet sheet, String url)
    {
        // No value, or the literal none, means no image.
        if (url != null && !"none".equals(url))
        {
            String action = null;
            try
            {
                // extract url from url(action) format
                StringTokenizer st = new StringTokenizer(url, "()");
                // The delimiters are the parentheses, so url(a.png) yields url and then a.png, and
                // the second token is kept; a bare a.png yields one token, which is used as is.
                if (st.hasMoreTokens())
                {
                    action = st.nextToken();
                }
                if (st.hasMoreTokens())
                {
                    action = st.nextToken();
                }
                // Relative paths are resolved against the style sheet's base when it has one.
                if (sheet.getBase() != null)
                {
                    action = UrlResolver.resolve(sheet.getBase().toString(), action);
                }
                final URL loc = new URL(action);
                Image image = new HttpClientManager().getImage(loc);
                return image == null ? null : new ImageIcon(image);
            }
            catch (Exception e)
            {
                // Any failure, from a malformed URL to a failed download, is logged at debug level
                // and leaves the item without an image.
                _log.debug("Failed to download list style image: " + action, e);
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public final void paintMarker(Graphics g, Rectangle a, ListView lw, View view, int index)
    {
        final Container c = lw.getContainer();
        float align = 0;
        // Alignment stays 0 unless the item's first child is text rather than a nested list; in
        // that case the first line's vertical alignment is used, and box a is shrunk in place to
        // that line's bounds.
        if (view.getViewCount() > 0)
        {
            View item0 = view.getView(0);
            final HTML.Tag t = ElementUtil.getTag(item0.getElement());
            if (t != HTML.Tag.OL && t != HTML.Tag.UL && item0.getViewCount() > 0)
            {
                final Shape li = view.getChildAllocation(0, a);
                if (li != null)
                {
                    final Shape para = item0.getChildAllocation(0, li);
                    final View text = item0.getView(0);
                    if (para != null && text.getViewCount() > 0)
                    {
                        align = text.getAlignment(View.Y_AXIS);
                        paraChildrenBounds(para, text, a);
                    }
                }
            }
        }

        Icon icon = _image;
        final Object attr = view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        final String url = attr instanceof CssUrl ? ((CssUrl) attr).getUrl() : attr instanceof String ? (String) attr : null;
        // An item whose image differs from the list's own is fetched again on every paint, because
        // the result is not stored.
        if (url != null && !url.equals(_styleImage))
        {
            icon = loadImage(_styleSheet, url);
        }
        
        if (icon != null)
        {
            paintIcon(g, a, c, icon, align);
        }
        else
        {
            final AttributeSet viewAttrs = view.getAttributes();
            Object type = viewAttrs.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
            // The type falls back from list-style-type to list-style, then to the list's own type,
            // then to decimal under an OL parent and disc otherwise.
            if (type == null)
            {
                type = viewAttrs.getAttribute(CSS.Attribute.LIST_STYLE);
            }
            if (type == null)
            {
                if (_styleType == null)
                {
                    final View parent = view.getParent();
                    type = parent.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.OL ? "decimal" : "disc";
                }
                else
                {
                    type = _styleType;
                }
            }

            final String listStyleType = type.toString();

            final StyledDocument doc = (StyledDocument) view.getDocument();
            final Font bodyFont = doc.getFont(view.getAttributes());
            if (bodyFont != null)
            {
                g.setFont(bodyFont);
            }

            final StyleSheet listSS = ((HTMLDocument) view.getElement().getDocument()).getStyleSheet();
            g.setColor(listSS.getForeground(view.getAttributes()));

            final int w = 6;
            final int h = 6;
            final int x = markerX(a, w);
            // The 6 by 6 shape sits just above the alignment line but never above the box: y 100,
            // height 20 and align 0.75 give max(100, 100 + 15 - 6) = 109.
            final int y = Math.max(a.y, a.y + (int) (align * a.height) - h);
            GraphicsUtil.enableAntialiasing(g);
            // A type name not matched below draws no marker at all.
            if ("square".equals(listStyleType))
            {
                GraphicsUtil.fillRect(g, x, y, w, h);
            }
            else if ("circle".equals(listStyleType))
            {
                g.drawOval(x, y, w, h);
            }
            else if ("disc".equals(listStyleType))
            {
                g.fillOval(x, y, w, h);
            }
            else if ("decimal".equals(listStyleType))
            {
                paintOrdinal(g, '1', a, align, index);
            }
            else if ("lower-alpha".equals(listStyleType))
            {
                paintOrdinal(g, 'a', a, align, index);
            }
            else if ("upper-alpha".equals(listStyleType))
            {
                paintOrdinal(g, 'A', a, align, index);
            }
            else if ("lower-roman".equals(listStyleType))
            {
                paintOrdinal(g, 'i', a, align, index);
            }
            else if ("upper-roman".equals(listStyleType))
            {
                paintOrdinal(g, 'I', a, align, index);
            }
            GraphicsUtil.disableAntialiasing(g);
        }
    }

    private void paintOrdinal(Graphics g, char type, Rectangle a, float align, int index)
    {
        // Labels are always drawn in black, overriding the foreground that paintMarker set.
        g.setColor(Color.black);
        String label;
        boolean upper = false;
        switch (type)
        {
            case 'A':
                upper = true;
                label = ListNumbering.toAlpha(index);
                break;
            case 'I':
                upper = true;
                label = ListNumbering.toRoman(index);
                break;
            case 'a':
                label = ListNumbering.toAlpha(index);
                break;
            case 'i':
                label = ListNumbering.toRoman(index);
                break;
            case '1':
            default:
                label = String.valueOf(index);
                break;
        }
        if (upper)
        {
            label = label.toUpperCase();
        }
        // Outside lists put the period after the number, as in 3.; inside, right-to-left lists put
        // it before, as in .3.
        label = _outside ? (label + '.') : ("." + label);
        final FontMetrics fm = g.getFontMetrics();
        int stringWidth = fm.stringWidth(label);
        final int x = markerX(a, stringWidth);
        // The baseline sits on the alignment line but at least one ascent below the top of the
        // box.
        g.drawString(label, x, Math.max(a.y + fm.getAscent(), a.y + (int) (a.height * align)));
    }

    private int markerX(Rectangle a, int w)
    {
        // Outside markers end 5 pixels left of the box, so x 40 and width 6 give 29; inside
        // markers start 5 pixels right of it.
        if (_outside)
        {
            return a.x - w - 5;
        }
        return a.x + a.width + 5;
    }

    private void paintIcon(Graphics g, Rectangle a, Container c, Icon icon, float align)
    {
        g.setColor(Color.black);
        final int iconWidth = icon.getIconWidth();
        icon.paintIcon(c, g, markerX(a, iconWidth), Math.max(a.y, a.y + (int) (align * a.height) - icon.getIconHeight()));
    }

    /**
     * Rewrites bounds in place: x and width come from the first child and grow by each later
     * child's width, while y and height come from the last child with a positive height. Every
     * child is laid out against the same para bounds.
     */
    private static void paraChildrenBounds(Shape para, View text, Rectangle bounds)
    {
        int i = 0;
        for (Shape paraChild = para; i < text.getViewCount(); ++i)
        {
            Rectangle r;
            Shape paraChildChild = text.getChildAllocation(i, paraChild.getBounds());
            if (paraChildChild != null)
            {
                r = paraChildChild instanceof Rectangle ? (Rectangle) paraChildChild : paraChildChild.getBounds();
                if (r.height > 0)
                {
                    bounds.y = r.y;
                    bounds.height = r.height;
                }
                if (i == 0)
                {
                    bounds.x = r.x;
                    bounds.width = r.width;
                    continue;
                }
                bounds.width += r.width;
            }
        }
    }
}
