/*
 * Reads a whole text flavor from a transferable into a string, logging failures and returning an
 * empty Optional instead of throwing.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TextReaderFactory {


    private static final Log log = LogFactory.getLog(TextReaderFactory.class);

    /**
     * Constructor, prevent construction.
     */
    private TextReaderFactory() {
    }

    public static Optional<String> readTextFlavor(final DataFlavor selectedFlavor, final Transferable t) {
        try {
            // getReaderForText decodes with the flavor's charset; a flavor whose representation is
            // not textual makes it throw IllegalArgumentException, which is not caught here.
            return Optional.of(Readers.read(selectedFlavor.getReaderForText(t)));
        } catch (UnsupportedFlavorException ex) {
            log.error("Clipboard flavor not supported.", ex);
        } catch (IOException ex) {
            log.error("IO error while dropping.", ex);
        }
        return Optional.empty();
    }
}
