/*
 * Supplies a dragged or copied selection to AWT data transfer as HTML, plain text or a local
 * string. The constructor stores the plain text, builds the flavor tables with initFlavors, then
 * produces the HTML through WordPasteCleaner.copySelection. A failure in that step is logged and
 * leaves the HTML null. getTransferData matches the requested flavor against the HTML, text and
 * local tables in that order. It returns a String, a StringReader or a UTF-16 byte stream, and
 * treats null text as empty.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.swing.text.BadLocationException;

import com.lorvoria.editlive.java2.config.EditorConfig;

public class SelectionTransferable implements Transferable
{
    private static final Log log = LogFactory.getLog(SelectionTransferable.class);

    /**
     * Builds only the flavor tables; both texts stay null, so every supported flavor yields empty
     * content.
     */
    public SelectionTransferable()
    {
        try {
            initFlavors();
        } catch (ClassNotFoundException e) {
            log.error("Exception setting up supported clipboard flavors", e);
        }
    }

    public SelectionTransferable(ContentExporter contentExporter, EditorPane editor, String plainText, EditorConfig config)
    {
        try {
            this.plainText = plainText;
            // initFlavors runs before the HTML copy, so the flavor arrays are set up even if
            // copySelection throws.
            initFlavors();
            // If this throws, htmlText stays null, so HTML requests return empty content while
            // plain-text requests still work.
            htmlText = WordPasteCleaner.copySelection(contentExporter, editor, config);
        }
        catch (BadLocationException e)
        {
            log.error("Attempting to drag from an invalid location.", e);
        }
        catch (IOException e)
        {
            log.error("An IO error occurred while starting a drag.", e);
        }
        catch (ClassNotFoundException e)
        {
            log.error("Class not found while starting drag.", e);
        }
    }

    private void initFlavors() throws ClassNotFoundException
    {
        // Nine slots: HTML at 0-3, text at 4-6 and local at 7-8, so the richer formats are listed
        // first.
        allFlavors = new DataFlavor[9];

        // Index order matters, because getTransferDataHTML picks the representation by position;
        // reordering changes which object each flavor returns.
        htmlFlavors = new DataFlavor[4];
        htmlFlavors[0] = new DataFlavor("x-editlive/html;class=java.lang.String");
        htmlFlavors[1] = new DataFlavor("text/html;class=java.lang.String");
        htmlFlavors[2] = new DataFlavor("text/html;class=java.io.Reader");
        htmlFlavors[3] = new DataFlavor("text/html;charset=unicode;class=java.io.InputStream");

        System.arraycopy(htmlFlavors, 0, allFlavors, 0, 4);

        // Positions here map to String, Reader and InputStream in getTransferDataText.
        textFlavors = new DataFlavor[3];
        textFlavors[0] = new DataFlavor("text/plain;class=java.lang.String");
        textFlavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
        textFlavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");

        System.arraycopy(textFlavors, 0, allFlavors, 4, 3);

        localFlavors = new DataFlavor[2];
        localFlavors[0] = new DataFlavor("application/x-java-jvm-local-objectref;class=java.lang.String");
        // The standard String flavor, so ordinary Java string requests get the plain text.
        localFlavors[1] = DataFlavor.stringFlavor;

        System.arraycopy(localFlavors, 0, allFlavors, 7, 2);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return allFlavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Compares with DataFlavor.equals against all nine entries; an unlisted flavor gives
        // false.
        DataFlavor[] flavors = getTransferDataFlavors();
        for (DataFlavor otherFlavor : flavors) {
            if (otherFlavor.equals(flavor))
                return true;
        }
        return false;
    }

    /**
     * A flavor that matches none of the three groups falls through to UnsupportedFlavorException.
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // full fidelity HTML flavors:
        Object result = null;
        boolean htmlFlavor = false;
        for (DataFlavor htmlFlavor1 : htmlFlavors) {
            if (htmlFlavor1.equals(flavor)) {
                htmlFlavor = true;
                break;
            }
        }
        // HTML is tried first; a null result lets the request fall through to the text and local
        // groups.
        if (htmlFlavor)
            result = getTransferDataHTML(htmlFlavors, htmlText, flavor);
        if (result != null)
        {
            return result;
        }

        if (supportsTextFlavor(flavor)) {
            result = getTransferDataText(textFlavors, plainText, flavor);
            if (result != null)
            {
                return result;
            }
        }

        // Try local flavors
        if (supportsLocalFlavor(flavor)) {
            if (localFlavors[0].equals(flavor) ||
                localFlavors[1].equals(flavor))
            {
                // Local flavors carry the plain text, not the HTML.
                return emptyIfNull(plainText);
            }
        }

        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Return the transfer data as html.
     *
     * @param supportedFlavors the HTML flavors, in the order set up by initFlavors
     */
    private Object getTransferDataHTML(DataFlavor[] supportedFlavors, String fString, DataFlavor currentFlavor)
    {
        fString = emptyIfNull(fString);
        Object result = null;
        // Indices 0 and 1 both return the String itself; an unmatched flavor returns null so the
        // caller can try the other groups.
        if (supportedFlavors[0].equals(currentFlavor)
            || supportedFlavors[1].equals(currentFlavor)) {
            result = fString;
        }
        else if (supportedFlavors[2].equals(currentFlavor)) {
            // Each call builds a fresh reader or stream, so repeated requests each start from the
            // beginning.
            result = new StringReader(fString);
        }
        else if (supportedFlavors[3].equals(currentFlavor)) {
            // Encoded as UTF-16, the charset that the flavor's charset=unicode names.
            result = new ByteArrayInputStream(fString.getBytes(StandardCharsets.UTF_16));
        }
        // For index 3, getBytes with UTF_16 writes a two-byte byte-order mark first, so "ab"
        // becomes 6 bytes.
        return result;
    }

    /**
     * Return the transfer data as text (i.e. no HTML tags).
     * <p/>
     * Of course, this will lose fidelity, so these
     * forms are not preferred.
     *
     * @param supportedFlavors the text flavors, in the order set up by initFlavors
     */
    private Object getTransferDataText(DataFlavor[] supportedFlavors, String fString, DataFlavor currentFlavor)
    {
        fString = emptyIfNull(fString);
        Object result = null;
        // Uses the same index scheme as the HTML path over the three text flavors and returns null
        // when none match.
        if (supportedFlavors[0].equals(currentFlavor)) {
            result = fString;
        }
        else if (supportedFlavors[1].equals(currentFlavor)) {
            result = new StringReader(fString);
        }
        else if (supportedFlavors[2].equals(currentFlavor)) {
            // Encoded as UTF-16, the same as the HTML stream.
            result = new ByteArrayInputStream(fString.getBytes(StandardCharsets.UTF_16));
        }
        return result;
    }

    private static String emptyIfNull(String s)
    {
        // Lets a transferable built without text, or one whose HTML copy failed, return empty
        // content instead of null.
        return (s == null) ? "" : s;
    }

    private boolean supportsTextFlavor(DataFlavor flavor)
    {
        // Only membership is tested here; getTransferDataText picks the representation.
        for (DataFlavor textFlavor : textFlavors) {
            if (textFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    private boolean supportsLocalFlavor(DataFlavor flavor)
    {
        for (DataFlavor localFlavor : localFlavors) {
            if (localFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    // data
    private String plainText;
    /**
     * HTML from copySelection; null when the no-argument constructor was used or the constructor
     * failed before or during that call.
     */
    private String htmlText;
    /**
     * The three groups joined in initFlavors order; the group arrays below drive the lookups by
     * index.
     */
    private DataFlavor[] allFlavors;
    private DataFlavor[] localFlavors;
    private DataFlavor[] htmlFlavors;
    private DataFlavor[] textFlavors;
}
