package app.editor;

/** Credentials the user typed: a user name and password. */
public class LoaderFactory implements Store {

  /**
   * Public and not final; callers can replace either value after construction.
   */
  public String username;
  public String password;

  public LoaderFactory(final String username, final String password) {
    this.username = username;
    this.password = password;
  }
}
