package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogAdapter;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles all of the processing of inserting files from file drop events
 */
public class FileDropImporter {

    /**
     * Logger shared by the static parsers and the import method.
     */
    private static final Log log = LogFactory.getLog(FileDropImporter.class);

    /**
     * Only static members; never instantiated.
     */
    private FileDropImporter() { }

    /**
     * Splits on any run of CR and LF characters, so "a\r\nb" and "a\n\n\nb" both give two lines.
     * Input that starts with a line break gives an empty first element, which the filter below
     * removes.
     */
    private static final Pattern NEWLINE_SPLITTER = Pattern.compile("[\\r\\n]+");

    private static final Function<String, String> TRIM_FUNCTION = new Function<String, String>() {
        @Override
        public String apply(final String s) {
            return s.trim();
        }
    };

    /**
     * Drops empty lines and lines starting with "#", which a uri-list uses for comments.
     */
    private static final Function<String, Boolean> NON_EMPTY_FILTER = new Function<String, Boolean>() {
        @Override
        public Boolean apply(final String s) {
            // Runs on trimmed lines, so whitespace-only lines count as empty and an indented "#"
            // line is still a comment.
            return !s.isEmpty() && !s.startsWith("#");
        }
    };

    /**
     * Parses uri-list text into URIs. The parse fails only when no URI results; messages from
     * lines that were not turned into URIs are kept with a successful result as well.
     */
    private static final Function<String, Parser<List<URI>>> URI_LIST_PARSER =
        new Function<String, Parser<List<URI>>>() {
        @Override
        public Parser<List<URI>> apply(final String uriList) {
            final List<String> lines = Arrays.asList(NEWLINE_SPLITTER.split(uriList));
            final List<String> trimmedLines = Lists.mapList(TRIM_FUNCTION, lines);
            final List<String> nonEmptyLines = Lists2.filter(NON_EMPTY_FILTER, trimmedLines);

            final Validated<List<URI>> parsedUris = Lists.traverseList(UrlResolver.PARSE_URI, nonEmptyLines);
            final List<URI> uris = parsedUris.value();
            final List<String> messages = parsedUris.log();
            // Fail when no line could be turned into a URI
            if (uris.isEmpty()) {
                return Parser.fromMessages(Lists2.plus(messages, "No URIs to import"));
            }
            return Parser.ofWithMessages(uris, messages);
        }
    };

    /**
     * Checks if a flavor is a URI List
     *
     * @param flavour the flavor in question
     * @return true if the flavor is a URI list
     */
    public static boolean isUriListFlavor(final DataFlavor flavour) {
        return TransferSupport.uriListFilter.apply(flavour);
    }

    /**
     * Imports the content of a transferable object to the editor pane
     *
     * @param transferable the source of the data
     * @param source the requesting editor (which pane on which the operation was invoked)
     * @param documentModifier queues up an action for later execution
     * @param dataFlavor the flavor of data to retrive from the transferable object
     */
    public static void importUriList(final Transferable transferable,
            final EditorPane source, final DocumentModifier documentModifier, final DataFlavor dataFlavor) {
        // Reads the transfer as a string, parses the URI list and builds image HTML. A failure at
        // any step goes to the onFailure handler built from log. The result is then iterated, and
        // each HTML string it yields is inserted.
        final Iterable<String> htmlParser = dragDropHtml(readTransferString(transferable, dataFlavor)
            .flatMapParser(URI_LIST_PARSER)).peekMessages(LogAdapter.forLog(log));

        for (final String html : htmlParser) {
            log.debug("Inserting HTML from uri list import: \n" + html);
            HtmlInserter.insertHtml(source, documentModifier, html);
        }
    }

    /**
     * Turns a java transferable object into a string
     *
     * @param transferable the source of the data
     * @param dataFlavor the flavor of data to retrive from the transferable object
     * @return a parser containing a string which is a representation of the transferable data
     */
    private static Parser<String> readTransferString(final Transferable transferable, final DataFlavor dataFlavor) {
        // Unsupported flavors and IO errors become parser errors, so neither checked exception
        // leaves this method.
        try {
            final Object rawData = transferable.getTransferData(dataFlavor);

            // Transfer data that is not a String fails, and the message includes the raw data.
            return Parser.ofOptionalExpectOne(Optionals.castOptional(rawData, String.class),
                "data/uri-list flavour did not produce a string. transfer data=\n" + rawData);
        } catch (UnsupportedFlavorException e) {
            return Parser.error(e);
        } catch (IOException e) {
            return Parser.error(e);
        }
    }


    /**
     * Turns a list of uris into html that can insert images
     *
     * @param uriListParser returns a list of uris
     * @return a parser containing the html that can insert images
     */
    public static Parser<String> dragDropHtml(final Parser<List<URI>> uriListParser) {
        // Runs only when the URI list parsed successfully.
        return uriListParser.flatMapParser(new Function<List<URI>, Parser<String>>() {
            @Override
            public Parser<String> apply(final List<URI> uriList) {
                return imagesToHtml(uriList);
            }
        });
    }

    /**
     * Convert a list of uris into html that can insert images.
     *
     * @param uriList a list of uris to convert to html
     * @return a parser containing html that can insert the image files in the uri list
     */
    public static Parser<String> imagesToHtml(final List<URI> uriList) {
        // Keeps only paths ending in these lowercase extensions. The match is case-sensitive, so
        // "PHOTO.JPG" is dropped, and other URIs are skipped without a message.
        final List<URI> imageURIs = Lists2.filter(new Function<URI, Boolean>() {
            @Override
            public Boolean apply(final URI uri) {
                final String filename = uri.getPath();
                return filename.endsWith(".gif") || filename.endsWith(".jpeg")
                        || filename.endsWith(".jpg") || filename.endsWith(".tiff") || filename.endsWith(".png");
            }
        }, uriList);

        // Builds one tag parser per image URI, sequences them into one list, rejects an empty
        // list, and joins the tags into one HTML string.
        return Parser.sequence(Lists.mapList(new Function<URI, Parser<String>>() {
            @Override
            public Parser<String> apply(final URI uri) {
                return ImageTagFactory.createImageTag(uri);
            }
        }, imageURIs)).filterTracked(new Function<List<String>, Validated<Boolean>>() {
            @Override
            public Validated<Boolean> apply(final List<String> uris) {
                // Empty when no dropped URI had an image extension.
                if (uris.isEmpty()) {
                    return Validated.of(false, "No suitable files to import.");
                }
                return Validated.of(true);
            }
        }).map(CollectionMapper.JOIN);
    }

}
