package app.editor;

/** Makes the store of a login that is known beforehand, e.g. from a repository's configuration. */
public final class AuthenticatedStores {

  private AuthenticatedStores() {
  }

  /**
   * The login is known already, so no dialog is shown.
   */
  public static Store create(final String username, final String password) {
    return new LoaderFactory(username, password);
  }
}
