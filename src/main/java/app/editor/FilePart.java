package app.editor;

import java.io.File;
import java.io.FileNotFoundException;

/** A file sent as one part of a multipart POST. */
public class FilePart {

  private final String name;
  private final File file;

  /**
   * @param name the form field the file goes in
   * @throws FileNotFoundException when the file is missing
   */
  public FilePart(final String name, final File file) throws FileNotFoundException {
    // A directory fails this test as well and is reported as not found.
    if (!file.isFile()) {
      throw new FileNotFoundException(file.getPath());
    }
    this.name = name;
    this.file = file;
  }

  public final String getName() {
    return name;
  }

  public final File getFile() {
    return file;
  }

  /** The part's content type; null when it states none (sent as application/octet-stream). */
  public String getContentType() {
    // This always gives application/octet-stream. The method is not final, unlike the getters, so
    // a subclass can state its own type.
    return ContentType.application_octet_stream.getValue();
  }
}
