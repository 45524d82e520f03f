/*
 * Builds a SpellChecker from a zipped dictionary archive chosen for the editor bean's locale. load
 * asks LocaleLookup for the archive URL, passing the locale map and "en_us". loadSpeller then
 * opens the archive through the bean's jar manager and reads its dictionary entries. createSpeller
 * turns those entries, the merged properties and the caller's word collection into a ValueStore,
 * which an anonymous SpellChecker wraps. Each step returns a Parser that carries messages. load
 * logs these messages, then returns the resulting checker or supplies a SpellerLoaderException for
 * the failure case.
 */
package com.lorvoria.editlive.plugins.spelling;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.spelling.DictionaryChangedListener;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.spelling.SpellerLoaderException;

import app.editor.BeanSettings;
import app.editor.DictionaryBuilder;
import app.editor.JarFileLoader;
import app.editor.DictionaryFile;
import app.editor.DictionaryFiles;
import app.editor.Function;
import app.editor.LocaleLookup;
import app.editor.Parser;
import app.editor.ValueStore;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

public class DefaultSpellerLoader implements SpellerLoader {
    private static final Log LOG = LogFactory.getLog(DefaultSpellerLoader.class);
    private final ELJBean bean;
    /**
     * Charset used to decode the dictionary entries read from the archive; it is package-visible.
     */
    static final java.nio.charset.Charset CHARSET = java.nio.charset.Charset.forName("ISO-8859-1");

    public DefaultSpellerLoader(ELJBean bean) {
        this.bean = bean;
    }

    @Override
    public SpellChecker load(final Collection<String> dictionaries) throws SpellerLoaderException {
        // Copied into a final local so that the anonymous Function below can capture it.
        final ELJBean bean = this.bean;

        // Find the dictionary URL and load the speller from it
        Parser<SpellChecker> spellerParse = LocaleLookup.parserFor(LocaleDictionaryMap.LOCALE_DICTIONARIES, "en_us")
                .of(bean)
                .flatMapParser(new Function<URL, Parser<SpellChecker>>() {
                    @Override
                    public Parser<SpellChecker> apply(URL url) {
                        // The auto-correct flag comes from the bean's
                        // "spellCheck"/"startAutoCorrect" setting. The caller's word collection is
                        // passed through unchanged and reaches DictionaryBuilder in createSpeller
                        // as ignoreWords.
                        return loadSpeller(url, BeanSettings.getBoolean(bean, "spellCheck", "startAutoCorrect"), bean.getHttpFactory().getJarManager(), dictionaries);
                    }
                });

        // Messages are logged whether or not a checker was produced, so a failed load leaves its
        // reasons in the debug log.
        for (String s : spellerParse.getMessages()) { LOG.debug(s); }

        // The exception text embeds the same message list, using the list's string form.
        return spellerParse.current().orThrow(new SpellerLoaderException("There was an error loading the Speller: " + spellerParse.getMessages()));
    }

    public static Parser<SpellChecker> loadSpeller(URL archiveUrl, final Boolean startAutoCorrect, HttpJarManager jarManager, final Collection<String> dictionaries) {
        // Download the zip with the speller dictionary files
        Parser<SpellChecker> fileParse = JarFileLoader.openJar(archiveUrl, jarManager).flatMapParser(new Function<ZipFile, Parser<SpellChecker>>() {
            @Override
            public Parser<SpellChecker> apply(final ZipFile file) {
                // Entries are decoded with the ISO-8859-1 charset. The auto-correct flag is handed
                // to the entry reader, not to the checker.
                return Parser.of(DictionaryFiles.readEntries(file, startAutoCorrect, CHARSET))
                        .flatMapParser(new Function<List<DictionaryFile>, Parser<SpellChecker>>() {
                            @Override
                            public Parser<SpellChecker> apply(List<DictionaryFile> dictionaryFiles) {
                                return createSpeller(dictionaryFiles, file, dictionaries);
                            }
                        });
            }
        });

        return fileParse.expectOne("Spelling session did not load correctly, disabling background spell checker");
    }

    private static Parser<SpellChecker> createSpeller(List<DictionaryFile> dictionaries,
                                      ZipFile file,
                                      Collection<String> ignoreWords) {
        // An archive with no dictionary entries fails here with a message, before any properties
        // are read or a store is built.
        if (dictionaries.isEmpty()) {
            return Parser.fail("No dictionary files found to load.");
        }

        // Combines the bundled default Spelling.properties with any copy inside this archive.
        Properties properties = ZipPropertiesLoader.loadProperties(file);
        // This one store backs every method of the returned checker, so a word given to addWord is
        // seen by later correct, suggest and autoCorrect calls.
        final ValueStore store = DictionaryBuilder.build(dictionaries, properties, ignoreWords);
        return Parser.of(new SpellChecker() {
            @Override
            public List<String> suggest(String word) {
                return store.getValues(word);
            }

            @Override
            public boolean correct(String word) {
                return store.hasValue(word);
            }

            @Override
            public void addWord(String word) {
                // The added word counts as correct from now on.
                store.add(word);
            }

            @Override
            public String autoCorrect(String word) {
                // Returns null when the store finds no replacement for the word.
                return store.find(word).orElseValue(null);
            }

            // Listeners are not kept, so this checker never reports dictionary changes.
            @Override
            public void addDictionaryChangedListener(DictionaryChangedListener listener) {
                // No op
            }

            @Override
            public void removeDictionaryChangedListener(DictionaryChangedListener listener) {
                // No op
            }
        });
    }
}
