/*
 * Inserts files from a Java file list transfer into the editor as HTML. readFileList pulls the
 * File objects out of the transferable into a Parser result, and the mapper turns each file into a
 * URI. FileDropImporter.dragDropHtml then builds HTML from those URIs, and each resulting string
 * is logged and inserted through HtmlInserter in list order. The class has only static members and
 * cannot be instantiated.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.LogAdapter;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

public class FileListImporter {

    private static final Log log = LogFactory.getLog(FileListImporter.class);

    /**
     * File.toURI gives an absolute file URI, resolving a relative path against the current
     * directory.
     */
    private static final Function<File, URI> fileToUriMapper = new Function<File, URI>() {
        @Override
        public URI apply(File input) {
            return input.toURI();
        }
    };

    /**
     * Constructor, prevent instantiation.
     */
    private FileListImporter() {
    }

    /**
     * Checks if a flavor is a Java file list flavor.
     *
     * @param flavor the flavor to check.
     * @return true if the flavor is a file list flavor.
     */
    public static boolean isFileListFlavor(DataFlavor flavor) {
        // True for the Java file list MIME type when its representation class is a List.
        return flavor.isFlavorJavaFileListType();
    }

    public static void insertFileImports(final Transferable transferable, final EditorPane editorPane, final DocumentModifier documentModifier) {
        final Parser<String> fileImports = FileDropImporter.dragDropHtml(Parser.mapList(readFileList(transferable), fileToUriMapper));

        final java.util.List<String> logMessages = fileImports.peekMessages(LogAdapter.forLog(log)).toList();
        for (String html : logMessages) {
            log.debug("Inserting HTML from file import: \n" + html);

            HtmlInserter.insertHtml(editorPane, documentModifier, html);
        }
    }

    /**
     * A non-list payload fails, and so does a list with no File elements. A mix of files and other
     * objects succeeds with only the files plus a warning message, and a list of files alone
     * succeeds plainly. Example: [a.png, "x"] gives [a.png] with the message, while ["x"] fails.
     */
    private static Parser<List<File>> readFileList(final Transferable transferable) {

        try {
            final Object data = transferable.getTransferData(DataFlavor.javaFileListFlavor);

            if (data instanceof List) {
                final List<?> objects = (List<?>) data;

                final List<File> files = new LinkedList<File>();

                boolean containsNonFiles = false;
                for (Object t : objects) {
                    if (t instanceof File) {
                        files.add((File) t);
                    } else {
                        containsNonFiles = true;
                    }
                }

                final Parser<List<File>> result;
                if (files.isEmpty()) {
                    result = Parser.fail("Data flavour indicated files, but no files found.");
                } else if (containsNonFiles) {
                    result = Parser.ofWithMessage(files, "One or more files were found, but there were non-file objects in the clipboard contents.");
                } else {
                    result = Parser.of(files);
                }

                return result;
            } else {
                return Parser.fail("Data flavour indicated a list of files, but no list found.");
            }

        } catch (UnsupportedFlavorException ex) {
            // Flavor and read errors become Parser errors instead of propagating to the paste
            // handler.
            return Parser.error(ex);
        } catch (IOException ex) {
            return Parser.error(ex);
        }
    }
}
