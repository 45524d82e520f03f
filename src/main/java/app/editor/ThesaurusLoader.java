/*
 * Loads a thesaurus dictionary from a zip file through a chain of Parser steps, where each step
 * turns an exception into a parser error instead of throwing. The chain starts with a message
 * naming the file, runs a dictionary check, then opens the zip and reads its thesaurus.cth and
 * thesaurus.tth entries into a ThesaurusSource, which becomes a SynonymDictionary. expectOne
 * reduces the chain to one result, and its failures are logged before an Optional is returned.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipFile;

public class ThesaurusLoader {
    private static final Log log = LogFactory.getLog(ThesaurusLoader.class);

    /**
     * Step that passes its input through unchanged when ThesaurusDictionary.check accepts the two
     * fixed arguments, and becomes an error if check throws.
     */
    private static final Function<Unit, Parser<Unit>> indexParser = new Function<Unit, Parser<Unit>>() {
        @Override
        public Parser<Unit> apply(Unit x) {
            try {
                ThesaurusDictionary.check(new Integer(1), new Integer(-1080405415));
                return Parser.of(x);
            } 
            catch (Exception e) {
                return Parser.error(e);
            }
        }
    };

    /**
     * Wraps one ThesaurusSource in a new SynonymDictionary; a failure while adding the source
     * becomes a parser error.
     */
    private static final Function<ThesaurusSource, Parser<ThesaurusDictionary>> thesaurusBuilder =
        new Function<ThesaurusSource, Parser<ThesaurusDictionary>>() {
        @Override
        public Parser<ThesaurusDictionary> apply(ThesaurusSource t) {
            try {
                ThesaurusDictionary thesaurus = new SynonymDictionary();
                thesaurus.addSources(new ThesaurusSource[] { t });
                return Parser.of(thesaurus);
            } 
            catch (Exception e) {
                return Parser.error(e);
            }
        }
    };

    /**
     * Wraps a file on disk as a FileThesaurusSource by its absolute path; used for the temporary
     * file spooled from the tth entry.
     */
    private static final Function<File, Parser<ThesaurusSource>> fileReader =
        new Function<File, Parser<ThesaurusSource>>() {
        @Override
        public Parser<ThesaurusSource> apply(File t) {
            try {
                return Parser.of((ThesaurusSource) new FileThesaurusSource(t.getAbsolutePath()));
            } 
            catch (Exception e) {
                return Parser.error(e);
            }
        }
    };

    /**
     * Only static members are used, so no instances are made.
     */
    private ThesaurusLoader() {
    }

    /**
     * Loads the thesaurus from a zip file containing a thesaurus.cth or thesaurus.tth entry.
     *
     * @param thesaurusFile File pointing to the zip file
     * @return Result containing the loaded thesaurus dictionary
     */
    public static Optional<SynonymDictionary> loadThesaurus(final File thesaurusFile) {
        Parser p = Parser
        .failWithUnit("Initializing thesaurus from file: " + thesaurusFile);
        p = p.flatMapParser(
        indexParser);
        // This step ignores the previous value and works from thesaurusFile, which
        // ZipUtils.withZipFile opens and passes to the function below.
        p = p.flatMapParser(
            new Supplier<Parser<ThesaurusDictionary>>() {
                @Override
                public Parser<ThesaurusDictionary> get() {
                    final Parser<ThesaurusDictionary> theParser = 
                    ZipUtils.withZipFile(thesaurusFile,
                        new Function<ZipFile, Parser<ThesaurusDictionary>>() {
                            @Override
                            public Parser<ThesaurusDictionary> apply(final ZipFile zf) {
                            // Combines the loaders for the thesaurus.cth and thesaurus.tth entries
                            // and applies them to the zip file.
                            Parser<ThesaurusSource> thesaurusParser = (Parser<ThesaurusSource>) FunctionUtils.combine(
                            new ZipEntryThesaurusLoader(zf, "thesaurus.cth",
                                new Function<InputStream, Parser<ThesaurusSource>>() {
                                    // The cth entry's stream is wrapped directly as a
                                    // StreamThesaurusSource.
                                    @Override
                                    public Parser<ThesaurusSource> apply(InputStream t) {
                                        try {
                                            return Parser.of((ThesaurusSource) new StreamThesaurusSource(t));
                                        } catch (Exception e) {
                                            return Parser.error(e);
                                        }
                                    }
                                }),
                            new ZipEntryThesaurusLoader(zf, "thesaurus.tth",
                                    new Function<InputStream, Parser<ThesaurusSource>>() {
                                        @Override
                                        public Parser<ThesaurusSource> apply(InputStream t) {
                                            // The tth entry's stream is first copied to a
                                            // temporary file, which fileReader then opens by path.
                                            return StreamUtils.spoolToTempFile(t)
                                                .flatMapParser(fileReader);
                                        }
                                }
                            )).apply(zf);
                            // The source produced by the combined entry loaders is turned into a
                            // dictionary by thesaurusBuilder.
                            return thesaurusParser.flatMapParser(thesaurusBuilder);
                            }
                        });
                    return theParser;
                }
            });
            // expectOne turns the chain into a single result, and its messages are logged.
            return LogUtils.logFailures(p.expectOne("Unable to intialise Thesaurus."),
                log);
    }
}
