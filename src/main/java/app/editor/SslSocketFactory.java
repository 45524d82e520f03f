package app.editor;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/** Makes the TLS sockets of https connections, with the runtime's default trust settings. */
public final class SslSocketFactory {

  private final SSLSocketFactory factory;

  public SslSocketFactory() throws NoSuchAlgorithmException {
    // Throws NoSuchAlgorithmException when the runtime has no default context. The factory is
    // fetched once.
    this.factory = SSLContext.getDefault().getSocketFactory();
  }

  public SSLSocketFactory getFactory() {
    return factory;
  }
}
