package app.editor;

/** A server's authentication challenge: the text of a WWW- or Proxy-Authenticate header. */
public abstract class Challenge {

  private final String challenge;

  /**
   * Stored unchanged, neither trimmed nor checked, and getChallenge returns exactly what was
   * passed here.
   */
  protected Challenge(final String challenge) {
    this.challenge = challenge;
  }

  /** The header text as the server sent it. */
  public final String getChallenge() {
    return challenge;
  }

  /** The scheme, in lower case, e.g. "basic". */
  public abstract String getScheme();

  public abstract String getRealm();

  public abstract String getRealmName();
}
