/*
 * Input stream that forwards the three read methods to the wrapped stream and reports what they
 * actually returned to ReadTracker. The wrap method applies the same tracking to every stream that
 * a connection-opening function yields.
 */
package app.editor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public final class ReadTrackingInputStream extends FilterInputStream {

  @Override
  public int read(final byte[] buffer, final int offset, final int length) throws IOException {
    final int amountRead = delegate.read(buffer, offset, length);
    // Only a positive count is tracked, and only the filled range starting at offset, so end of
    // stream (-1) and empty reads report nothing.
    if(amountRead > 0) {
      ReadTracker.track(buffer, offset, amountRead);
    }
    return amountRead;
  }

  @Override
  public int read() throws IOException {
    int itemRead = delegate.read();
    // End of stream returns -1 here, which is not tracked.
    if(itemRead > 0) {
      ReadTracker.track(itemRead);
    }
    return itemRead;

  }
  
  @Override
  public int read(final byte[] buffer) throws IOException {
    int amountRead = delegate.read(buffer);
    if (amountRead > 0) {
      ReadTracker.track(buffer, 0, amountRead);
    }
    return amountRead;
  }

  public ReadTrackingInputStream(final InputStream delegate) {
    super(delegate);
    this.delegate = delegate;
  }
  
  /**
   * Each call opens the stream with fn and wraps it; an IOException from fn propagates unchanged.
   */
  public static ThrowingFunction<URLConnection, InputStream, IOException> wrap(
      final ThrowingFunction<URLConnection, InputStream, IOException> fn) {
    return new ThrowingFunction<URLConnection, InputStream, IOException>() {
      
      @Override
      public InputStream apply(URLConnection t) throws IOException {
        return new ReadTrackingInputStream(fn.apply(t));
      }

    };
    
  }
  
  private final InputStream delegate;
}
