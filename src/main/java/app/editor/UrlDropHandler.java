package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Turns dropped image data into a temp image file and inserts an img tag that refers to it.
 */
public class UrlDropHandler
{
    private static final Log log = LogFactory.getLog(UrlDropHandler.class);
    private final PasteFilterChain htmlSanitizer;
    private final EditorContext context;
    private final DocumentModifier documentModifier;

    public UrlDropHandler(EditorContext ec, DocumentModifier documentModifier)
    {
        this.context = ec;
        this.documentModifier = documentModifier;
        htmlSanitizer = new PasteFilterChain(ec);
    }

    /**
	 * Check whether the dropped data is an image
	 * Compare against DataFlavor.imageFlavor 
	 * 
	 * @param flavor	the flavor of the dropped data
	 * @return true if the flavor is DataFlavor.imageFlavor
	 */
    public static boolean isImageFlavor(DataFlavor flavor)
    {
        // Exact equality, so only DataFlavor.imageFlavor itself counts.
        return flavor.equals(DataFlavor.imageFlavor);
    }

	/**
	 * Writes the image to a temporary file and inserts an img tag referring to it into the editor
	 * 
	 * @param transferable	the source of the data
	 * @param dataFlavor	the flavor of data to retrive from the transferable object
	 * @param source		the editor to insert the image into
	 */
    public final void importImage(Transferable transferable, DataFlavor dataFlavor, EditorPane source)
    {
        try {
            String format = context.getConfig().getDefaultMediaFormat();
            Image image = (Image) transferable.getTransferData(dataFlavor);
            BufferedImage bufferedImage;
            // An image that can be written as-is in the configured format is used directly. Any
            // other image is redrawn into a new buffer of the format's type.
            if (ImageUtils.isSafeToWrite(image, format)) {
                log.debug("Using buffered image from the clipboard.");
                bufferedImage = (BufferedImage) image;
            }
            else {
                log.debug("Creating a new buffered image from the clipboard.");
                // Create a buffered image and draw the result into it
                int width = image.getWidth(source);
                int height = image.getHeight(source);
                int imageType = ImageUtils.getBufferedImageType(format);
                BufferedImage dst = ImageUtils.createBufferedImage(width, height, imageType);
                Graphics dstg = dst.getGraphics();
                dstg.drawImage(image, 0, 0, Color.white, source);
                dstg.dispose();
                bufferedImage = dst;
            }

            // Keep the dimensions of the image
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();

            File output = ImageFileWriter.writeTempImage(bufferedImage, format, "image");
            // Registered with the context together with its other temp files.
            context.registerTempFile(output);

            String img = "<img src=\"" + output.toURI().toURL() + "\" width=\"" + width
                + "\" height=\"" + height + "\">";

            // The tag goes through the same paste filter chain as other pasted HTML.
            img = htmlSanitizer.filter(img);

            HtmlInserter.insertHtml(source, documentModifier, img);
        }
        catch (Exception e) {
            // Any failure is only logged, and nothing is inserted.
            log.error("Failed to import image.", e);
        }
    }
}
