package app.editor;

import java.util.zip.ZipFile;

/**
 * Function which reads a named entry of a zip file and parses its stream with the given parser.
 */
final class ZipEntryThesaurusLoader implements Function<java.util.zip.ZipFile, Parser<ThesaurusSource>> {
    private java.util.zip.ZipFile zipFile;
    private String entryName;
    private Function entryParser;

    /**
     * @param zf The ZipFile to read from.
     * @param entryName File name within the ZipFile to be parsed.
     * @param p A parser for the entry's input stream.
     */
    ZipEntryThesaurusLoader(java.util.zip.ZipFile zf, String entryName, Function p) {
        this.zipFile = zf;
        this.entryName = entryName;
        this.entryParser = p;
    }

    @Override
    public Parser<ThesaurusSource> apply(ZipFile zip) {
        // The zip file given at construction is read; the argument is not used.
        {
            ZipEntryThesaurusLoader outerThis = this;
            // Both the success message and the failure message name the entry, so the log shows
            // which entry was loaded or failed.
            return
            ZipUtils.openEntryByName(zipFile, outerThis.entryName)
                .flatMapParser(outerThis.entryParser)
                .expectPair("Loaded thesaurus from zip entry: " + outerThis.entryName,
                            "Could not load thesaurus from zip entry: " + outerThis.entryName);
        }
    }
}
