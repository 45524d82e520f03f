package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.lang.reflect.Field;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Manages painting the CSS background of a view.
 */
public class BackgroundPainter {
    
    private static final Log log = LogFactory.getLog(BackgroundPainter.class);

    //these fields hold the CSS values for the background-repeat property.
    //they are constants of the package private class CSS$Value, so they
    //are read by reflection
    private static final Object noRepeatValue;
    private static final Object repeatXValue;
    private static final Object repeatYValue;
    
    static {
        Object noRepeatValueTmp = null;
        Object repeatXValueTmp = null;
        Object repeatYValueTmp = null;
        try {
            
            // If the class or the fields are not found, all three stay null. A missing
            // background-repeat then compares equal to noRepeatValue, so such images are drawn
            // only once.
            for (Class clazz : CSS.class.getDeclaredClasses()) {
                if ("javax.swing.text.html.CSS$Value".equals(clazz.getName())) {
                    Field bgNoRepeat = clazz.getDeclaredField("BACKGROUND_NO_REPEAT");
                    bgNoRepeat.setAccessible(true);
                    noRepeatValueTmp = bgNoRepeat.get(null);
                    Field bgRepeatX = clazz.getDeclaredField("BACKGROUND_REPEAT_X");
                    bgRepeatX.setAccessible(true);
                    repeatXValueTmp = bgRepeatX.get(null);
                    Field bgRepeatY = clazz.getDeclaredField("BACKGROUND_REPEAT_Y");
                    bgRepeatY.setAccessible(true);
                    repeatYValueTmp = bgRepeatY.get(null);
                    break;
                }
            }
        } catch (Exception e) {
            log.error("Failed to get background CSS attribute values.", e);
        }
        // Assigned exactly once, outside the try, so that the final fields are set even when
        // reflection fails.
        noRepeatValue = noRepeatValueTmp;
        repeatXValue = repeatXValueTmp;
        repeatYValue = repeatYValueTmp;
    }
    
    private final View view;
    
    private BackgroundPosition position;
    private Color backgroundColor;
    /**
     * Never reassigned here, so the margins used by paint stay empty.
     */
    private ImmutableInsets margins = ImmutableInsets.EMPTY;
    private ImmutableInsets padding = ImmutableInsets.EMPTY;
    private URL imageUrl;
    private Image image;
    /**
     * Once a load has failed, no further load is tried for the life of this painter, even if the
     * URL changes.
     */
    private boolean loadFailed;
    /**
     * Stops a second load from starting while one is still running.
     */
    private boolean loading;
    private Object repeat;

    public BackgroundPainter(View view) {
        this.view = view;
    }

    /**
     * Updates the background color, repeat, padding, position and background
     * image url from the view attributes, and starts loading the background image.
     */
    public final void updateFromAttributes() {
        final AttributeSet attr = view.getAttributes();

        try {
        // Parse the background color
        final Object value = attr.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
        backgroundColor = CssColorParser.toColor(value);

        final View parent = view.getParent();
        // The parent's colour is used only when this view has none and its element inherits the
        // parent background.
        if (backgroundColor == null && ElementUtils.inheritsParentBackground(view.getElement())
          && parent != null && parent.getAttributes() != null) {
            backgroundColor = CssColorParser.toColor(
              parent.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR));
        }
        } catch (Exception e) {
            // If we can't do this, we can probably still work, even if we
            // don't have a background color.
            log.debug("An exception occurred while parsing the background " +
                "color attribute.", e);
        }

        // Get the repeat attribute
        repeat = attr.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);

        // Handle the background images
        // Get the background image url
        final Object urlValue = attr.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);
        if (urlValue == null) {
            // No url specified: clear the image
            imageUrl = null;
            image = null;
        } else {
            // If resolving fails, the previous imageUrl is kept.
            try {
                final StyleSheet stylesheet = ((HTMLDocument) view.getDocument()).getStyleSheet();
                imageUrl = CssUrlResolver.resolve(stylesheet.getBase(),
                    urlValue.toString());
            } catch (Exception e) {
                // We can keep going without this background image
                log.debug("Failed to create background image url.", e);
            }
        }

        if (imageUrl != null && !loading && !loadFailed) {
            // Get the background image !!
            loading = true;

            final HttpImageManager manager = new HttpClientManager();
            final ImageCallback listener = new ImageCallback() {
                public void imageLoaded(Image img, boolean error) {
                    // Runs when the image manager reports back, and sets the flags that decide
                    // whether updateFromAttributes starts another load.
                    loading = false;
                    image = img;
                    loadFailed = (image == null);
                    if (!loadFailed && view.getContainer() != null) {
                    // repaint only if image successfully loaded
                        // and the view is in a container from
                        // which we can get a Graphics to paint with.
                        view.getContainer().repaint();
                    }
                }
            };
            manager.getImageAsync(imageUrl, listener);
        }

        // Get the padding if this is content
        if (ElementUtils.getTag(view.getElement()) == HTML.Tag.CONTENT) {
            padding = ContentStyles.getPadding(attr, view.getElement());
        } // end if
        // The returned margins are not kept.
        ContentStyles.getMargins(attr);

        position = BackgroundPosition.parse(attr.getAttribute(
          CSS.Attribute.BACKGROUND_POSITION));
    }

    /**
     * Paints the view's background color. If there is a background image, it
     * will be painted on top of the color.
     *
     * @param g the Graphics to draw on
     * @param outsideAlloc the bounds of the View
     */
    public void paint(Graphics g, Shape outsideAlloc) {
        // Paint the view's background, and the image if there is one
        Rectangle bounds = ShapeUtils.toRectangle(outsideAlloc);
        // Shrink to the margins, and enlarge to the padding
        Rectangle alloc = new Rectangle(
            bounds.x + margins.left - padding.left,
            bounds.y + margins.top - padding.top,
            bounds.width - margins.left - margins.right
                + padding.left + padding.right,
            bounds.height - margins.top - margins.bottom
                + padding.top + padding.bottom);
        if (backgroundColor != null) {
            GraphicsUtil.fillRectangle(g, alloc, backgroundColor);
        }
        final Container container = view.getContainer();
        if (image != null && container != null) {
            paintImage(g, alloc, container);
        }
    }

    /**
     * Paints the view's background image with the specified allocation and
     * container. The background position and repeat attributes are taken
     * into account.
     * @param g the Graphics to paint
     * @param alloc the area of the view where the background will be painted
     * @param container the container for the image to paint upon
     */
    private void paintImage(Graphics g,
                            Rectangle alloc,
                            Container container) {
        // Paint more that once if we have to!!
        final Rectangle origClip = g.getClipBounds();
        final int imgWidth = image.getWidth(container);
        final int imgHeight = image.getHeight(container);
        // Tiles are clipped to the allocation; the original clip is put back at the end.
        g.clipRect(alloc.x, alloc.y, alloc.width, alloc.height);

        float startX, startY;

        if (position == null) {
            startX = alloc.x;
            startY = alloc.y;
        } else {
            final float posX = position.getX();
            final float posY = position.getY();
            // We'll need this if we are using font sized positions.
            final int fontSize =
              ((ViewAttributeSet) view.getAttributes()).getPixelFontSize();

            if (position.isXPercentage()) {
                // A percentage lines up that point of the image with the same point of the area:
                // posX 0.5, width 200, image 50 gives x + 100 - 25 = x + 75.
                startX = alloc.x + (alloc.width * posX) - (imgWidth * posX);
            } else if (position.isXFontRelative()) {
                // Font-relative offsets are not added to alloc.x or alloc.y.
                startX = (posX * fontSize);
            } else {
                startX = posX + alloc.x;
            } // end else

            if (position.isYPercentage()) {
                startY = alloc.y + (alloc.height * posY) - (imgHeight * posY);
            } else if (position.isYFontRelative()) {
                startY = (posY * fontSize);
            } else {
                startY = posY + alloc.y;
            } // end else
        }

        if (repeat == noRepeatValue) {
            // No repeat
            // Optimisation: if the image is outside the clip area, don't paint it
            if (origClip == null
                    || !(startX + imgWidth <= origClip.x
                      || startY + imgHeight <= origClip.y
                      || startX >= origClip.x + origClip.width
                      || startY >= origClip.y + origClip.height)) {
                g.drawImage(image,
                    (int) startX, (int) startY,
                    imgWidth, imgHeight,
                    null, view.getContainer());
            }
        } else if (imgWidth > 0 && imgHeight > 0) {
            // Tile the image from the starting point in the repeated directions
            final float maxX;
            final float maxY;
            if (repeat == repeatXValue) {
                maxX = alloc.x + alloc.width;
                // One pixel past the start means only one row is painted, so the tiles repeat
                // across only.
                maxY = startY + 1;
            } else if (repeat == repeatYValue) {
                maxX = startX + 1;
                maxY = alloc.y + alloc.height;
            } else {
                maxX = alloc.x + alloc.width;
                maxY = alloc.y + alloc.height;
            }
            // Paint the image to the right of the original point
            for (float x = startX; x <= maxX; x = x + imgWidth) {
                paintTiles(g, alloc, imgWidth, imgHeight, x, startY, maxY);
            }
            if (repeat != repeatYValue) {
                // Paint the image to the left of the original point
                // Painting starting at the original point is handled
                // in the above loop.
                for (float x = startX - imgWidth; x >= alloc.x - imgWidth + 1;
                         x = x - imgWidth) {
                    paintTiles(g, alloc, imgWidth, imgHeight, x, startY, maxY);
                }
            }
        }
        g.setClip(origClip);
    } // end paintImage()

    /**
     * Paints a series of tiles of the current background image, from the
     * starting point down to the maxY.
     * @param g the Graphics object to draw with
     * @param alloc the area of the screen to paint onto
     * @param imgWidth the width of a tile
     * @param imgHeight the height of a tile
     * @param startX the x offset of the first tile
     * @param startY the y offset of the first tile
     * @param maxY the y offset of the last tile in the tile-stack
     */
    private void paintTiles(Graphics g,
                            Rectangle alloc,
                            int imgWidth, int imgHeight,
                            float startX, float startY, float maxY) {
        // Paint from the original point downwards
        for (float y = startY; y <= maxY; y = y + imgHeight) {
            g.drawImage(image,
                (int) startX, (int) y,
                imgWidth, imgHeight,
                null, view.getContainer());
        }
        if (repeat != repeatXValue) {
            // Paint above the original point
            // Painting starting at the original point is handled
            // in the above loop.
            for (float y = startY - imgHeight; y >= alloc.y - imgHeight + 1;
                     y = y - imgHeight) {
                g.drawImage(image,
                    (int) startX, (int) y,
                    imgWidth, imgHeight,
                    null, view.getContainer());
            }
        }
    }
}
