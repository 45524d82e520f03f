/*
 * Lazily builds one shared thesaurus from a downloaded jar and opens the lookup dialog for the
 * word at the caret. The jar URL comes from the editor config; preload either starts a download or
 * records an already cached jar file, and a finished download records the file through
 * DownloadListener. getInstance turns a recorded file into the instance on its first successful
 * call and then forgets the file, so later calls return the stored instance. Lookups gather
 * candidate words into a sorted set without the word looked up.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogAdapter;
import com.lorvoria.apache.commons.logging.LogFactory;

import com.lorvoria.editlive.common.EditorContext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;

public class Thesaurus {
    private static final Log log = LogFactory.getLog(Thesaurus.class);

    /**
     * Assigned only while still null, when loading the recorded jar yields a dictionary.
     */
    private static Thesaurus instance;

    private static final Function<SynonymDictionary, Thesaurus> factory = new Function<SynonymDictionary, Thesaurus>() {
        @Override
        public final Thesaurus apply(SynonymDictionary object) {
            SynonymDictionary dictionary = (SynonymDictionary) object;
            return new Thesaurus(dictionary);
        }
    };

    private final SynonymDictionary dictionary;

    private static final DownloadListener listener = new DownloadListener();

    /**
     * Jar waiting to be loaded; written by preload and the listener, cleared by getInstance after
     * each load attempt, even a failed one.
     */
    private static File cachedJar;

    protected Thesaurus(SynonymDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public static Thesaurus getInstance() {
        if (instance == null && cachedJar != null) {
            // On a failed load nothing is stored, and because cachedJar is cleared the same file
            // is not retried until preload or a download records it again.
            ThesaurusLoader.loadThesaurus(cachedJar).map(factory).ifPresent(new ValueCallback() {
                @Override
                public final void accept(Object object) {
                    instance = (Thesaurus) object;
                }
            });
            cachedJar = null;
        }
        return instance;
    }

    /**
     * Returns null when the config yields no URL, logging any messages from resolving it;
     * otherwise the downloader is wired to the shared listener.
     */
    private static synchronized JarDownloader loadJar(EditorContext editor) {
        URL url;
        if ((url = (URL) editor.getConfig().getThesaurusUrl(editor.getCodeBase(), editor.getBaseUrl())
                .peekMessages(LogAdapter.forLog(log))
                .orElseValue((URL) null)) == null) {
            return null;
        }
        JarDownloader loader = JarDownloader.create(url);
        loader.setListener(listener);
        return loader;
    }

    /**
     * Returns null without a dialog when no URL is configured, when the download is still pending,
     * or when loading fails after it; in the pending case the listener is armed to show a message
     * over the editor pane when it finishes.
     */
    public static ThesaurusDialog showDialog(EditorContext editor, EditorPane editorPane) {
        log.debug("Showing Thesaurus Dialog");
        JarDownloader loader = loadJar(editor);
        if (loader == null) {
            log.error("No thesaurus available, has the download URL been specified in the config file incorrectly or are the thesaurus files missing?");
            return null;
        }
        if (getInstance() == null) {
            log.debug("Dialog has not been initialised, downloading jar");
            // A background download starts first, then downloadNow is asked for the file; the
            // second getInstance relies on the listener having recorded the jar by then.
            download(editor);
            if (!loader.downloadNow(editorPane)) {
                listener.init(editorPane, EditorContext.getProductName());
                return null;
            }
            if (getInstance() == null) {
                log.error("Unable to download jar");
                JOptionPane.showMessageDialog(editorPane, Messages.getMessage(1442), EditorContext.getProductName(), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            log.debug("Download successful, showing dialog");
        }
        // The word around the caret is selected first so its text seeds the dialog.
        new SelectWordAction().actionPerformed(new ActionEvent(editorPane, ActionEvent.ACTION_PERFORMED, "selectwordaction"));
        WordReplacer replacer = new WordReplacer(editorPane);
        return ThesaurusDialog.show(editor.getOwnerFrame(), editorPane.getSelectedText(), replacer);
    }

    public final SynonymDictionary getDictionary() {
        return dictionary;
    }

    private static void download(EditorContext editor) {
        JarDownloader loader = loadJar(editor);
        if (loader != null) {
            loader.startDownload();
        }
    }

    public static void preload(EditorContext editor) {
        if (editor.getConfig().isPreloadThesaurus()) {
            log.debug("Preloading Thesaurus");
            download(editor);
        } else {
            JarDownloader loader = loadJar(editor);
            // A cached jar is only recorded here; the first getInstance loads it.
            if (loader != null && loader.isCached()) {
                log.debug("Found cached Thesaurus, initialising");
                cachedJar = loader.getJarFile();
            }
        }
    }

    /**
     * One instance is shared by every downloader; parent and title are set only while showDialog
     * waits on a download, and parent is cleared after the message so it appears once per wait.
     */
    static final class DownloadListener implements JarDownloader.Listener {
        private Component parent;
        private String title;

        private DownloadListener() {
        }

        public final void init(Component parent, String title) {
            this.parent = parent;
            this.title = title;
        }

        @Override
        public final void downloadFinished(JarDownloader loader, boolean b) {
            // A failed download changes nothing.
            if (b) {
                cachedJar = loader.getJarFile();

                // This getInstance call loads the jar just recorded.
                if (getInstance() != null && this.parent != null) {
                    JOptionPane.showMessageDialog(this.parent, Messages.getMessage(1443), this.title, JOptionPane.INFORMATION_MESSAGE);
                    this.parent = null;
                }
            }
        }
    }

    public final Iterator<String> lookupWords(EditorPane editorPane) {
        return findWords(editorPane, dictionary);
    }

    /**
     * Takes the word spanning the caret; when the dictionary finds exactly one entry its synonyms
     * are collected, otherwise each entry contributes its base word, because the set is already
     * non-empty by the last one.
     */
    private static Iterator<String> findWords(EditorPane editorPane, SynonymDictionary dictionary) {
        try {
            int start = CaretBeginWordAction.findWordStart(editorPane, editorPane.getCaretPosition());
            int end = CaretEndWordAction.findWordEnd(editorPane, editorPane.getCaretPosition());
            String selectedWord = editorPane.getDocument().getText(start, end - start);
            log.debug("Looking up: " + selectedWord);
            if (selectedWord == null) {
                log.debug("No word found to lookup.");
                return null;
            }
            Set<String> unknownSortedSet = new TreeSet<String>();
            Enumeration i = dictionary.findEntries(selectedWord);
            while (i.hasMoreElements()) {
                String synonymString = (String) i.nextElement();
                if (unknownSortedSet.isEmpty() && !i.hasMoreElements()) {
                    Enumeration synE = dictionary.getSynonyms(synonymString);
                    while (synE.hasMoreElements()) {
                        unknownSortedSet.add((String) synE.nextElement());
                    }
                    continue;
                }
                Synonym synonym = new Synonym(synonymString, true);
                unknownSortedSet.add(synonym.getBaseWord());
            }
            // The word itself is dropped; TreeSet matches by natural, case-sensitive ordering.
            unknownSortedSet.remove(selectedWord);
            return unknownSortedSet.iterator();
        } catch (BadLocationException e) {
            log.debug("No valid words at the current caret position.", e);
            return null;
        }
    }
}
