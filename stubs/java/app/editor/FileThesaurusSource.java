/*
 * Rejects any path that is not a regular file; each open call rereads it as UTF-8.
 */
package app.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Stand-in for the outside thesaurus engine: thesaurus data in a file. */
public class FileThesaurusSource implements ThesaurusSource {
  private final File file;

  public FileThesaurusSource(final String absolutePath) throws FileNotFoundException {
    file = new File(absolutePath);
    if (!file.isFile()) {
      throw new FileNotFoundException(absolutePath);
    }
  }

  @Override
  public BufferedReader open() throws IOException {
    return Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
  }
}
