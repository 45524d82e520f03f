package app.editor;

/** A user name and password for a server or proxy, with the domain of a Windows (NTLM) login. */
public class Credentials {

  private final String username;
  private final String password;
  private final String domain;

  public Credentials(final String username, final String password) {
    this(username, password, "");
  }

  public Credentials(final String username, final String password, final String domain) {
    this.username = username;
    this.password = password;
    this.domain = domain;
  }

  public final String getUsername() {
    return username;
  }

  public final String getPassword() {
    return password;
  }

  /** The Windows domain; "" when none was given. */
  public final String getDomain() {
    return domain == null ? "" : domain;
  }
}
