package app.editor;

/** Credentials from the config's authentication element, for the realm they name. */
public final class Authentication extends Credentials {
  /**
   * The realm these credentials apply to, as the config names it.
   */
  private final String realm;

  public Authentication(final String username, final String password, final String realm, final String domain) {
    super(username, password, domain);
    this.realm = realm;
  }

  public String getRealm() {
    return realm;
  }
}
