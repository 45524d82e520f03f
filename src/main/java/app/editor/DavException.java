package app.editor;

import java.io.IOException;

/** A WebDAV or HTTP answer that cannot be read. */
public class DavException extends IOException {

  public DavException(final String message) {
    super(message);
  }
}
