/*
 * Builds and caches small images, each an optional icon followed by optional text, that an editor
 * view draws before and after a run of text. The view hands six settings to the constructor, then
 * calls updateImages to build the leading and trailing images and reads their sizes to lay out and
 * hit-test its text. With neighbour checking on, a side is skipped when the adjacent run carries
 * the same value for the tag, so a run split in pieces shows one label at each outer end. Tag
 * attributes are fetched through a broadcaster: the renderer registers, broadcasts a request, and
 * keeps the reply that raiseEvent receives.
 */
package app.editor;

import com.lorvoria.editlive.common.CustomView;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ViewClickListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public final class IconTextRenderer implements CustomView, EventListener {
    /**
     * Must be set through setBroadcaster before getTagAttributes or setTagAttributes is called,
     * since both use it directly.
     */
    private EditorEventSource broadcaster;
    private boolean checkNeighbors;
    private final Icon leadingIcon;
    /**
     * Built at most once per side: updateImages only renders when this is still null, and nothing
     * here clears it.
     */
    private BufferedImage leadingImage;
    private int leadingImageHeight;
    private int leadingImageWidth;
    private final String leadingText;
    private final ViewClickListener clickListener;
    private Map<String, ?> tagAttributes;
    private final HTML.Tag tag;
    private final Icon trailingIcon;
    private BufferedImage trailingImage;
    private int trailingImageHeight;
    private int trailingImageWidth;
    private final String trailingText;
    private final View view;
    /**
     * Font and metrics are taken from the first container that renders text and reused for every
     * later label, so text widths stay in one font.
     */
    private FontMetrics fontMetrics;
    private Font font;

    /**
     * Expects an Object array of at least six slots in this order: leading icon, leading text,
     * trailing icon, trailing text, click listener, tag; a shorter array or a wrong type fails
     * with an exception here.
     */
    public IconTextRenderer(View view, Object attributes) {
        this.view = view;
        Object[] attribs = (Object[]) attributes;
        leadingIcon = (Icon) attribs[0];
        leadingText = (String) attribs[1];
        trailingIcon = (Icon) attribs[2];
        trailingText = (String) attribs[3];
        clickListener = (ViewClickListener) attribs[4];
        tag = (HTML.Tag) attribs[5];
    }

    /**
     * Turns on the neighbour comparison in updateImages; without it both sides are always
     * rendered.
     */
    public final void enable() {
        checkNeighbors = true;
    }

    /**
     * Returns null when both icon and text are absent or zero-sized, so callers must treat a null
     * image as a side with no size.
     */
    private BufferedImage renderLabel(Component container, GraphicsConfiguration config, Icon icon, String text) {
        int iconWidth = 0;
        int iconHeight = 0;
        if (icon != null) {
            iconWidth = icon.getIconWidth();
            iconHeight = icon.getIconHeight();
        }
        int labelWidth = 0;
        int labelHeight = 0;
        if (text != null) {
            if (font == null) {
                font = container.getFont();
            }
            if (fontMetrics == null) {
                fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
            }
            labelWidth = SwingUtilities.computeStringWidth(fontMetrics, text);
            labelHeight = fontMetrics.getHeight();
        }
        int totalHeight = iconHeight > labelHeight ? iconHeight : labelHeight;
        // A 4-pixel gap is added only when both parts have width: icon 16 and text 40 give 60,
        // text alone gives 40.
        int totalWidth = (iconWidth <= 0 || labelWidth <= 0) ? iconWidth + labelWidth : (iconWidth + 4) + labelWidth;
        if (totalWidth <= 0 || totalHeight <= 0) {
            return null;
        }
        BufferedImage image = config.createCompatibleImage(totalWidth, totalHeight, 2);
        Graphics2D g = (Graphics2D) image.getGraphics();
        GraphicsHints.applyDesktopHints(g);
        if (container != null) {
            g.setFont(container.getFont());
        }
        // Clears the fresh image to transparent so only the icon and glyphs cover whatever is
        // painted beneath.
        GraphicsUtil.fillColoredRect(g, 0, 0, totalWidth, totalHeight, GraphicsUtil.TRANSPARENT);
        int drawX = 0;
        if (icon != null) {
            icon.paintIcon(container, g, drawX, 0);
            drawX += iconWidth + 4;
        }
        if (text != null) {
            g.setColor(Color.black);
            // The baseline sits at the font's maximum ascent plus one pixel, so tall glyphs still
            // fit within a label whose height is the font height.
            g.drawString(text, drawX, 1 + fontMetrics.getMaxAscent());
        }
        g.dispose();
        return image;
    }

    /**
     * Only a side that is both wanted and not yet built is rendered, so later calls after a first
     * successful build change nothing.
     */
    public final void updateImages(Component container) {
        boolean rebuildLeading = true;
        boolean rebuildTrailing = true;
        // An icon is left out when the neighbouring run carries the same tag value.
        if (checkNeighbors) {
            DefaultStyledDocument doc = (DefaultStyledDocument) view.getDocument();
            // The character just before the start and the one at the end are the neighbouring
            // runs; at offset zero there is no leading neighbour.
            AttributeSet leadingAttrs = view.getStartOffset() > 0 ? doc.getCharacterElement(view.getStartOffset() - 1).getAttributes() : null;
            AttributeSet trailingAttrs = doc.getCharacterElement(view.getEndOffset()).getAttributes();
            Object currentName = view.getElement().getAttributes().getAttribute(tag);
            rebuildLeading = leadingAttrs == null || leadingAttrs.getAttribute(tag) == null || !leadingAttrs.getAttribute(tag).equals(currentName);
            rebuildTrailing = trailingAttrs.getAttribute(tag) == null || !trailingAttrs.getAttribute(tag).equals(currentName);
        }
        // The graphics configuration is looked up only when an image will actually be built; the
        // container's configuration is preferred and the default screen's used when there is none.
        GraphicsConfiguration config = null;
        if ((rebuildTrailing && trailingImage == null) || (rebuildLeading && leadingImage == null)) {
            if (container != null) {
                config = container.getGraphicsConfiguration();
            }
            if (config == null) {
                config = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
            }
        }
        if (rebuildTrailing && trailingImage == null) {
            trailingImage = renderLabel(container, config, trailingIcon, trailingText);
            if (trailingImage == null) {
                // A side that renders to nothing gets zero width and height, which the layout and
                // hit tests read as no label.
                trailingImageWidth = 0;
                trailingImageHeight = 0;
            } else {
                trailingImageWidth = trailingImage.getWidth();
                trailingImageHeight = trailingImage.getHeight();
            }
        }
        if (rebuildLeading && leadingImage == null) {
            leadingImage = renderLabel(container, config, leadingIcon, leadingText);
            if (leadingImage == null) {
                leadingImageWidth = 0;
                leadingImageHeight = 0;
                return;
            }
            leadingImageWidth = leadingImage.getWidth();
            leadingImageHeight = leadingImage.getHeight();
        }
    }

    public final void paintLeading(Component container, Graphics g, int x, int y) {
        if (leadingImage != null) {
            g.drawImage(leadingImage, x, y, container);
        }
    }

    public final void paintTrailing(Component container, Graphics g, int x, int y) {
        if (trailingImage != null) {
            g.drawImage(trailingImage, x, y, container);
        }
    }

    public final void dispatchClick(MouseEvent e) {
        if (clickListener != null) {
            clickListener.mouseClicked(this, e);
        }
    }

    public final int getTrailingHeight() {
        return trailingImageHeight;
    }

    public final int getTrailingWidth() {
        return trailingImageWidth;
    }

    public final int getLeadingHeight() {
        return leadingImageHeight;
    }

    public final int getLeadingWidth() {
        return leadingImageWidth;
    }

    public final Image getLeadingImage() {
        return leadingImage;
    }

    public final Image getTrailingImage() {
        return trailingImage;
    }

    /**
     * Registers as listener before broadcasting so a reply sent during broadcastEvent reaches
     * raiseEvent; the returned map is whatever raiseEvent last stored, or null if no reply has
     * arrived.
     */
    public final Map<String, ?> getTagAttributes() {
        broadcaster.addListener(this);
        boolean blockTag = true;
        Object name = getElement().getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (name instanceof HTML.Tag) {
            blockTag = ((HTML.Tag) name).isBlock();
        }
        // The request key is a colon and the element name, followed for inline elements by each
        // non-block custom tag attribute after "@@": an element named span with attributes a and b
        // gives ":span@@a@@b".
        StringBuilder mangled = new StringBuilder(":").append(getElement().getName());
        if (!blockTag) {
            Enumeration<?> attribNames = getElement().getAttributes().getAttributeNames();
            while (attribNames.hasMoreElements()) {
                Object obj = attribNames.nextElement();
                if (obj instanceof CustomHtmlTag) {
                    CustomHtmlTag attrib = (CustomHtmlTag) obj;
                    if (!attrib.isBlock()) {
                        mangled.append("@@").append(attrib);
                    }
                }
            }
        }
        broadcaster.broadcastEvent(new TextEvent(this, 82, mangled.toString(), 11));
        return tagAttributes;
    }

    public final void setTagAttributes(Map<String, ?> map) {
        broadcaster.broadcastEvent(new TextEvent(this, 82, map, 10));
    }

    /**
     * Only the reply command stores the map; it then unregisters, so each getTagAttributes call
     * receives one reply.
     */
    public final void raiseEvent(TextEvent event) {
        if (event.getActionCommand() == 193) {
            tagAttributes = (Map) event.getExtraObject();
            broadcaster.removeListener(this);
        }
    }

    public final Element getElement() {
        return view.getElement();
    }

    public final void setBroadcaster(EditorEventSource broadcaster) {
        this.broadcaster = broadcaster;
    }

    /**
     * Icons are compared by identity and texts by value; the click listener and tag play no part.
     */
    public final boolean equals(Object obj) {
        boolean z = false;
        if (!(obj instanceof IconTextRenderer)) {
            return false;
        }
        IconTextRenderer other = (IconTextRenderer) obj;
        if (other.leadingIcon == leadingIcon && other.trailingIcon == trailingIcon && sameText(other.leadingText, leadingText) && sameText(other.trailingText, trailingText)) {
            z = true;
        }
        return z;
    }

    private static boolean sameText(String text0, String text1) {
        return text0 == null ? text1 == null : text0.equals(text1);
    }
}
