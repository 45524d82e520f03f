package app.editor;

import java.io.IOException;

/**
 * Sends the WebDAV browser's requests with the logins given for it: a login configured here goes
 * into the browser's client session (ResourceState.resourceSource) and is sent when a server asks.
 */
public final class DavAuthenticator {

  private static final DavAuthenticator DEFAULT = new DavAuthenticator();

  private DavAuthenticator() {
  }

  public static DavAuthenticator getDefault() {
    return DEFAULT;
  }

  /** Sends the request in the browser's session; a 401 or 407 comes back when no login fits. */
  public static void authenticate(final DavMethod method) throws IOException {
    method.execute(ResourceState.resourceSource);
  }

  /**
   * Keeps a login: under the challenge, for {@link ResourceLocator#createStore()} to offer it again,
   * and, when it holds a user name, in the browser's session for any realm of the host.
   *
   * @param host the server the login is for; null for any
   * @param challenge what the login answered (a ResourceLocator's kind); null for none
   * @param store the login; null keeps nothing
   */
  public void configure(final String host, final String challenge, final Store store) {
    if (store == null) {
      return;
    }
    DavResourceBase.instance.current().put(challenge, store);
    if (store instanceof LoaderFactory && ((LoaderFactory) store).username != null) {
      final LoaderFactory login = (LoaderFactory) store;
      final String domain = store instanceof DomainLoaderFactory ? ((DomainLoaderFactory) store).domain : "";
      ResourceState.resourceSource.getState().setCredentials(host, null,
          new Credentials(login.username, login.password == null ? "" : login.password, domain));
    }
  }
}
