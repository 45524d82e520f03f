package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class PlainTextFlavors {

    private static final Log log = LogFactory.getLog(PlainTextFlavors.class);

	/**
	 * Ordered by preference: String, then Reader, then Unicode stream.
	 */
	private static final DataFlavor[] plainTextFlavors = new DataFlavor[3];

	/**
	 * Prevent construction.
	 */
	private PlainTextFlavors() {
	}

	static {
		// If a flavour fails to build, its slot and the later ones stay null.
		try {
			plainTextFlavors[0] = new DataFlavor("text/plain;class=java.lang.String");
			plainTextFlavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
			plainTextFlavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
		} catch (ClassNotFoundException ex) {
            log.error("Failed to create plain text flavors.", ex);
		}
	}

	/** Finds the best plain text flavor.
	 *
	 * @param t transferable to get the flavor from.
	 * @return the best plain text flavor or null if there is no plain text flavor.
	 */
	public static DataFlavor findPlainTextFlavor(Transferable t) {

		// The first flavour the transferable supports wins, in array order.
		for (final DataFlavor flavor : plainTextFlavors) {
			if (t.isDataFlavorSupported(flavor)) {
				return flavor;
			}
		}

		return null;
	}
}
