package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.PreProcessor;

import java.io.File;
import java.util.List;

/**
 * Resolves an disk resource to be inserted into the editor.
 */
public class LocalImageResolver {

    private static final Log log = LogFactory.getLog(LocalImageResolver.class);

    private final EditorPane pane;

    /**
     * Initializes the local image resolver.
     *
     * @param pane The editor pane.
     */
    public LocalImageResolver(EditorPane pane) {
        this.pane = pane;
    }

    /**
     * Resolves a disk image by first showing a file selection dialog to the user and then
     * processing the image according to the preprocessors given.
     *
     * @param dialogTitle The dialog's title.
     * @param preprocessors The callbacks to use to perform the preprocessing of the image.
     * @return The resolved image file.
     */
    public final File resolveLocalImage(String dialogTitle, List<PreProcessor> preprocessors) {
        // A null return means the user cancelled, and preprocessors are then skipped.
        File imageFile = FileChoosers.chooseFile(pane, dialogTitle, new InputValidator(), "insert");
        if (imageFile != null) {
            // Preprocessors run in list order, each one receiving the latest accepted file, so
            // later ones see the output of earlier ones.
            for (PreProcessor preProcessor : preprocessors) {
                log.debug("PreProcessing local image with class " +
                    preProcessor.getClass().getName());
                File processed = preProcessor.processLocalImage(imageFile);
                // A result is used only if it names an existing regular file. Otherwise the
                // previous file is kept and the chain goes on.
                if ((processed != null) && processed.exists() && processed.isFile()) {
                    imageFile = processed;
                }
            }
        }
        return imageFile;
    }
}
