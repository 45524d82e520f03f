package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Reads the dictionaries of a spelling archive. */
public final class DictionaryFiles {
  private static final Log log = LogFactory.getLog(DictionaryFiles.class);

  private DictionaryFiles() {
  }

  /**
   * Each {@code NAME.dict} entry with its {@code NAME.info} is a word list; with auto-correct on,
   * each {@code .txt} entry is a list of corrections read in the charset. An entry that cannot be
   * read is logged and left out.
   */
  public static List<DictionaryFile> readEntries(final ZipFile zip, final Boolean autoCorrect, final Charset charset) {
    final List<DictionaryFile> files = new ArrayList<DictionaryFile>();
    // Entries are taken in the archive's order, and the returned list keeps that order.
    for (final ZipEntry entry : Collections.list(zip.entries())) {
      final String name = entry.getName();
      try {
        if (name.endsWith(".dict")) {
          final String base = name.substring(0, name.length() - ".dict".length());
          // A .dict entry with no matching .info entry is skipped without a log.
          final ZipEntry info = zip.getEntry(base + ".info");
          if (info != null) {
            files.add(DictionaryFile.wordList(base, read(zip, entry), read(zip, info)));
          }
        } else if (Boolean.TRUE.equals(autoCorrect) && name.endsWith(".txt")) {
          files.add(DictionaryFile.corrections(name, new String(read(zip, entry), charset)));
        }
      } catch (IOException e) {
        log.warn("Unable to read the dictionary entry " + name, e);
      }
    }
    return files;
  }

  private static byte[] read(final ZipFile zip, final ZipEntry entry) throws IOException {
    try (InputStream in = zip.getInputStream(entry)) {
      // The whole entry is read into memory.
      return in.readAllBytes();
    }
  }
}
