/*
 * Decides which data flavor of a clipboard or drag transfer the editor imports. Each test is a
 * filter function built from MIME type prefixes, exact flavor equality or representation class
 * checks. selectImportFlavor arranges these filters into a priority chain, trying file lists,
 * images and URI lists before the filter lists run by LazyFlavorImport. canImport and
 * chooseImportFlavor both go through that chain with the editor kit's content type, so both apply
 * the same rules.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JEditorPane;

public class TransferSupport {

    private static final Log log = LogFactory.getLog(TransferSupport.class);

    private static final Function<DataFlavor, Boolean> localObjectRefFilter = new Function<DataFlavor, Boolean>() {
        @Override
        public Boolean apply(DataFlavor item) {
            // Matches in-JVM object reference flavors that carry a String.
            return item.getMimeType().startsWith("application/x-java-jvm-local-objectref") && item.getRepresentationClass() == String.class;
        }
    };
    private static final Function<DataFlavor, Boolean> stringClassFilter = new Function<DataFlavor, Boolean>() {
        @Override
        public Boolean apply(DataFlavor item) {
            // Accepts any MIME type, provided the representation class is exactly String.
            return item.getRepresentationClass() == String.class;
        }
    };
    private static final Function<DataFlavor, Boolean> imageFilter = flavorEqualsFilter(DataFlavor.imageFlavor);
    /**
     * Joins the standard string flavor and String local object references into one filter through
     * Fallback.either.
     */
    private static final Function<DataFlavor, Boolean> stringFlavorOrLocalRefFilter = Fallback.either(flavorEqualsFilter(DataFlavor.stringFlavor), localObjectRefFilter);
    /**
     * A prefix match, so text/plain passes with any charset or class parameter.
     */
    private static final Function<DataFlavor, Boolean> plainTextFilter = mimeTypePrefixFilter("text/plain");
    public static final Function<DataFlavor, Boolean> uriListFilter = new Function<DataFlavor, Boolean>() {
        @Override
        public Boolean apply(DataFlavor item) {
            // isMimeTypeEqual ignores parameters, so any text/uri-list flavor with a String
            // representation passes.
            return item.isMimeTypeEqual("text/uri-list") && item.getRepresentationClass() == String.class;
        }
    };

    /**
     * Prevent construction.
     */
    private TransferSupport() {
    }

    public static boolean canImport(JEditorPane editorPane, List<DataFlavor> flavors) {
        // True when the chain finds any flavor; no transfer data is read.
        return selectImportFlavor(flavors, editorPane.getEditorKit().getContentType(), DialogConstants.editor).isPresent();
    }

    /**
     * Chooses a data flavor from the supported flavors.
     */
    public static Optional<DataFlavor> chooseImportFlavor(Transferable transferable, final EditorPane editorPane) {
        final List<DataFlavor> flavors = Arrays.asList(transferable.getTransferDataFlavors());
        final Optional<DataFlavor> result = selectImportFlavor(flavors, editorPane.getEditorKit().getContentType(), DialogConstants.editor);

        // The flavor list and the choice are formatted only when debug logging is on, which avoids
        // the string work otherwise.
        if (log.isDebugEnabled()) {
            final StringBuffer msg = new StringBuffer();
            msg.append("Available data flavors: \n");
            for (DataFlavor dataFlavor : flavors) {
                msg.append(dataFlavor.getMimeType());
                msg.append(" - ");
                msg.append(dataFlavor.getHumanPresentableName());
                msg.append('\n');
            }
            log.debug(msg);

            // Logs the MIME type and presentable name, or "none" when no flavor was chosen.
            final String flavour = result.mapOr(new Function<DataFlavor, String>() {
                @Override
                public String apply(DataFlavor input) {
                    return input.getMimeType() + '-' + input.getHumanPresentableName();
                }
            }, "none");
            log.debug("Using flavour: " + flavour);
        }

        return result;
    }

    /**
     * Selects a data flavor to import. File lists come first, then images, then URI lists, then HTML and content type
     * flavors ahead of plain text.
     *
     * @param flavors      flavors available to select from
     * @param contentType  the mime type for use in matching import format. Do not use the editor class type as this can
     *                     be different to the content type
     * @param editorConfig the editor configuration
     * @return the flavor to use if one is found, none otherwise
     */
    private static Optional<DataFlavor> selectImportFlavor(final List<DataFlavor> flavors, final String contentType, final Editor editorConfig) {
        // The x-editlive/html filters come before the editor's own content type, so the editor's
        // internal HTML flavor wins when both are offered.
        final List<Function<DataFlavor, Boolean>> html = mimeTypeFilters("x-editlive/html", editorConfig);
        final List<Function<DataFlavor, Boolean>> current = mimeTypeFilters(contentType, editorConfig);

        // Plain text is the last choice among the compatible types.
        final List<Function<DataFlavor, Boolean>> compatible =
                ListFlattener.flatten(html, current, Collections.singletonList(plainTextFilter));
        // The first half pairs each compatible filter with stringClassFilter through
        // Fallback.both, so String-backed flavors are sought before any representation in the
        // second half. In the second half, prefersImages decides whether imageFilter comes before
        // plainTextFilter. Example with content type text/html: when offered text/html as an
        // InputStream and text/plain as a String, the first half's text/plain test matches before
        // the second half is reached, so plain text is chosen.
        final List<Function<DataFlavor, Boolean>> importFilters =
                ListFlattener.flatten(Lists.mapList(new Function<Function<DataFlavor, Boolean>, Function<DataFlavor, Boolean>>() {
                    @Override
                    public Function<DataFlavor, Boolean> apply(Function<DataFlavor, Boolean> item) {
                        return Fallback.both(stringClassFilter, item);
                    }
                }, compatible),
                        EditorFeatures.prefersImages(editorConfig)
                                ? ListFlattener.flatten(html, current, Arrays.asList(imageFilter, plainTextFilter, stringFlavorOrLocalRefFilter))
                                : ListFlattener.flatten(html, current, Arrays.asList(plainTextFilter, imageFilter, stringFlavorOrLocalRefFilter)));

        // Image import...
        final Optional<DataFlavor> result = findMatchingFlavor(DataFlavor.javaFileListFlavor, flavors).orElseLazy(importFlavors(flavors, imageFilter));

        // URI list import...
        return result.orElse(findMatchingFlavor(DataFlavor.javaFileListFlavor, flavors).orElseLazy(importFlavors(flavors, uriListFilter)))

                // File list import...
                .orElse(findMatchingFlavor(DataFlavor.javaFileListFlavor, flavors))

                // Actual flavour imports...
                .flatMapSupplied(new LazyFlavorImport(flavors, importFilters));
    }

    /**
     * Returns the first offered flavor equal to the given one by DataFlavor.equals.
     */
    private static Optional<DataFlavor> findMatchingFlavor(DataFlavor dataFlavor, List<DataFlavor> flavors) {
        return Iterables.findFirst(flavorEqualsFilter(dataFlavor), flavors);
    }

    /**
     * Wraps the search in a Supplier, so it runs only when the chain calls get.
     */
    private static Supplier<Optional<DataFlavor>> importFlavors(final List<DataFlavor> flavors, final Function<DataFlavor, Boolean> filter) {
        return new Supplier<Optional<DataFlavor>>() {
            @Override
            public Optional<DataFlavor> get() {
                return Iterables.findFirst(filter, flavors);
            }
        };
    }

    /**
     * Gets a filter list for a mime type.
     */
    private static List<Function<DataFlavor, Boolean>> mimeTypeFilters(final String mimeType, final Editor editorConfig) {
        // With selection variants on, one MIME type yields three filters tried in the order all,
        // fragment, selection. A flavor with no document parameter passes the first one, since
        // DocumentParameterFilter accepts a missing parameter.
        final Function<DataFlavor, Boolean> filter = mimeTypePrefixFilter(mimeType);

        if (EditorFeatures.supportsSelectionVariants(editorConfig)) {
            return Arrays.asList(documentParameterFilter(filter, "all"),
                    documentParameterFilter(filter, "fragment"),
                    documentParameterFilter(filter, "selection"));
        } else {
            return Collections.singletonList(filter);
        }
    }

    /**
     * Compares against getMimeType, which includes parameters, so the prefix has to match from the
     * start of the base type.
     */
    private static Function<DataFlavor, Boolean> mimeTypePrefixFilter(final String mimeType) {
        return new Function<DataFlavor, Boolean>() {

            @Override
            public Boolean apply(DataFlavor item) {
                return item.getMimeType().startsWith(mimeType);
            }
        };
    }

    private static Function<DataFlavor, Boolean> documentParameterFilter(final Function<DataFlavor, Boolean> mimeType, String documentParameter) {
        return new DocumentParameterFilter(mimeType, documentParameter);
    }

    private static Function<DataFlavor, Boolean> flavorEqualsFilter(final DataFlavor dataFlavor) {
        return new Function<DataFlavor, Boolean>() {
            @Override
            public Boolean apply(DataFlavor item) {
                return dataFlavor.equals(item);
            }
        };
    }
}
