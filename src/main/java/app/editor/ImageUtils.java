package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Static helpers for image elements in the editor document and for building, loading and encoding
 * AWT images; not instantiable.
 */
public class ImageUtils {

    private static final Log log = LogFactory.getLog(ImageUtils.class);

    private ImageUtils() { }

    /**
     * Returns the currently selected image element, if any. The caret's current element must be
     * an IMG whose start or end offsets match both ends of the selection.
     *
     * @param editor Editor instance.
     * @return Currently selected image element, if any.
     */
    public static Element getSelectedImage(JTextPane editor) {
        int selStart = editor.getSelectionStart();
        int selEnd = editor.getSelectionEnd();
        // An empty selection (start equals end) can never cover an image, so this returns null
        // without consulting the caret.
        if(selEnd == selStart) {
            // Nothing selected.
            return null;
        }
        // The caret's current element must be the IMG of which the selection is at the start
        // or end.
        CaretExtended caret = ((CaretExtended)editor.getCaret());
        Element selectedElement = caret.currentElement();
        Object elemTag = selectedElement.getAttributes().getAttribute(AttributeSet.NameAttribute);
        if(elemTag == HTML.Tag.IMG) {
            int imgStart = selectedElement.getStartOffset();
            int imgEnd = selectedElement.getEndOffset();
            // An IMG spans one position, so either end of the selection may sit at either image
            // offset; this accepts forward and backward selections alike.
            if((selStart == imgStart || selStart == imgEnd) && (selEnd == imgStart || selEnd == imgEnd)){
                // Gotcha. Return the selected IMG.
                return selectedElement;
            }
        }
        // Reached when the caret element is not an IMG or the selection extends past it.
        return null;
    }

    /**
     * Applies image attributes to the given element. All supplied attributes are set, except for
     * blank attributes.
     *
     * @param element Image element to which the given attributes must be applied.
     * @param attribs Attribute set to apply.
     * @param doctor Doctor instance.
     */
    public static void applyImageAttributes(Element element, Map<Object, Object> attribs, DocumentModifier doctor) {
        // WIDTH and HEIGHT are always excluded, plus every supplied key. Sizing for the two extra
        // entries avoids a resize.
        List<Object> exclude = new ArrayList<Object>(attribs.size() + 2);
        exclude.add(HTML.Attribute.WIDTH);
        exclude.add(HTML.Attribute.HEIGHT);
        MutableAttributeSet mutableAttribs = new HtmlAttributeSet();
        for(Map.Entry<Object, Object> entry : attribs.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            // A "blank" value is not applied, but its key is still excluded below, so that
            // attribute is dropped from the element rather than kept.
            if(!"blank".equals(value)) {
                mutableAttribs.addAttribute(key, value);
            }
            exclude.add(key);
        }
        // Assumes that keys in the exclude list are cleared on the element before the new set is
        // applied. Width and height are therefore always reset unless they are in attribs with a
        // non-blank value.
        doctor.setElementAttributes(element, mutableAttribs, exclude);
    }

    /**
     * Creates a buffered image.
     *
     * @param width Image width in pixels.
     * @param height Image height in pixels.
     * @param type Image type, either java.awt.Transparency.OPAQUE or
     * java.awt.Transparency.TRANSLUCENT can be specified here.
     * @return The BufferedImage.
     */
    public static BufferedImage createBufferedImage(int width, int height, int type) {
        // Anything other than TRANSLUCENT, including BITMASK, gives an RGB image with no alpha
        // channel.
        int imageType = BufferedImage.TYPE_INT_RGB;
        if(type == Transparency.TRANSLUCENT) {
            imageType = BufferedImage.TYPE_INT_ARGB;
        }
        return new BufferedImage(width, height, imageType);
    }

    /**
     * Intended to provide a centralised collection of "image like" page extensions, so that
     * if we ever need to change this, we can do so in only one place.
     *
     * @param extension The extension to be tested.
     *
     * @return true, only if the extension is a well known image extension.
     */
    public static boolean isImageExtension(String extension) {
        // A null extension is not an image extension. The match ignores case, so "PNG" and "Jpg"
        // both count.
        if (extension != null) {
            final String e = extension.toLowerCase();
            final boolean image = "gif".equals(e) || "jpeg".equals(e) || "jpg".equals(e) ||
                "tiff".equals(e) || "png".equals(e) || "bmp".equals(e);
            if (image) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects elements whose context match the given criteria.
     * @param document HTML document in which to search for elements.
     * @param tagsNAttribs Tag and attribute pairs to search for.
     * @return Map of source markup to collection of elements that match the pair of given tag,
     * attribute and markup.
     */
    public static Map<String, Collection<Element>> collectFileSourceElements(
            Document document, Map<HTML.Tag, HTML.Attribute> tagsNAttribs)
    {
        // Maps each distinct "file:" URL to the set of elements that reference it. Elements of
        // tags not in tagsNAttribs are ignored.
        Map<String, Collection<Element>> tag2attr = new HashMap<String, Collection<Element>>();
        ElementIterator it = new ElementIterator(document);
        for(Element elem = it.next(); elem != null; elem = it.next()) {
            AttributeSet elemAttribs = elem.getAttributes();
            HTML.Tag tag = ElementUtils.getTag(elemAttribs);
            if(tagsNAttribs.containsKey(tag)) {
                HTML.Attribute attribute = tagsNAttribs.get(tag);
                // The cast assumes the attribute value is stored as a String.
                String markup = elemAttribs.isDefined(attribute)
                        ? (String)elemAttribs.getAttribute(attribute)
                        : null;
                // Only local file URLs are collected, and the prefix test ignores case. The map
                // key keeps the original casing, so "FILE:/a" and "file:/a" get separate entries.
                markup = (markup != null && markup.toLowerCase().startsWith("file:")) ? markup : null;
                if(markup != null) {
                    Collection<Element> elemSet = tag2attr.get(markup);
                    if (elemSet == null) {
                        elemSet = new HashSet<Element>();
                        tag2attr.put(markup, elemSet);
                    }
                    elemSet.add(elem);
                }
            }
        }
        return tag2attr;
    }

    /**
     * Waits for an image to be loaded.
     *
     * @param image Image to fetch.
     * @return MediaTracker required to wait for the image.
     */
    public static MediaTracker waitForImage(Image image) {
        // A null image returns null without waiting, so callers must null-check the tracker.
        MediaTracker mediaTracker = null;
        if (image != null) {
            // MediaTracker needs a Component. An empty anonymous one is enough because it is never
            // displayed.
            Component component = new Component() { };
            mediaTracker = new MediaTracker(component);
            mediaTracker.addImage(image, 0);
            try {
                // Blocks the calling thread until the image finishes loading, errors or aborts.
                // Callers should check the tracker's status to tell these apart.
                mediaTracker.waitForID(0);
            } catch (InterruptedException ie) {
                // On interruption the wait ends early and the image may be incomplete. The
                // interrupt is logged only, not re-asserted.
                log.error("Error while waiting for image to load", ie);
            }
        }
        return mediaTracker;
    }

    /**
     * Given formatName, a JAI (file) codec name, (eg. "jpeg" or jpg" or "png" or "gif") it will
     * return the transparency required. This is the type to pass to createBufferedImage.
     *
     * @param formatName JAI (file) codec name.
     * @return Transparency associated with the given codec name.
     */
    public static int getBufferedImageType(String formatName) {
        // Null or empty formats default to OPAQUE. Only "jpg" and "jpeg" (ignoring case and
        // surrounding spaces) stay opaque; every other name, even an unknown one, gives
        // TRANSLUCENT.
        int imageType = Transparency.OPAQUE;
        if (!StringUtils.isEmpty(formatName)) {
            formatName = formatName.trim();
            final boolean jpeg = "jpg".equalsIgnoreCase(formatName) || "jpeg".equalsIgnoreCase(formatName);
            if (!jpeg) {
                imageType = Transparency.TRANSLUCENT;
            }
        }
        return imageType;
    }

    /**
     * Takes an Image and image format (file suffix, eg "png", "jpg" or "gif") and returns true if
     * it can be saved to the format type without changing the Image.
     *
     * @param image The image being considered for file type conversion.
     * @param formatName The file type being converted to (or null or empty meaning no change).
     * @return Whether the image can be written without losing image information.
     */
    public static boolean isSafeToWrite(Image image, String formatName) {
        // Only BufferedImages can be inspected for colour model and alpha, so any other Image is
        // reported as not writable.
        if (!(image instanceof BufferedImage)) {
            // Not a buffered image, we can't use it.
            return false;
        }
        if (StringUtils.isEmpty(formatName)) {
            // Empty was interpreted to mean no change in format so the
            // conversion is always "safe".
            return true;
        }
        final BufferedImage bufferedImage = (BufferedImage)image;
        if ((bufferedImage.getColorModel().getTransparency() != Transparency.OPAQUE) &&
            (ImageUtils.getBufferedImageType(formatName) == BufferedImage.TYPE_INT_RGB)) {
            // Converting a transparent image to a non-transparent format would
            // lose the transparency of the image, so its not safe to write.
            return false;
        }

        // With premultiplied alpha, colour values have already been scaled by alpha, so writing
        // them out loses the original colour data.
        if (bufferedImage.isAlphaPremultiplied()) {
            // When an image's alpha is premultiplied, it is a bad idea (unsafe) to write it out
            // to a file (since data will be lost.)
            return false;
        }

        // The combination of image and stipulated format results in no data loss. Write away.
        return true;
    }

    /**
     * Given an image and a format name (aka the image file extension) this will encode the image
     * into a byte arrary using the given format.
     *
     * @param image The image to be written.
     * @param formatName E.g "gif", "jpeg" or "png".
     * @return A byte[] written for this pairing.
     */
    public static byte[] encodeImage(RenderedImage image, String formatName) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Returns false, rather than throwing, when no writer exists for formatName. The array
            // is then empty.
            ImageIO.write(image, formatName, baos);
        } catch (IOException e) {
            // Wraps the checked IOException so callers need no throws clause.
            throw new RuntimeException(e);
        }
        return baos.toByteArray();
    }

}
