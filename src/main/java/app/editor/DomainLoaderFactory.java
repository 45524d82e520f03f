package app.editor;

/** Credentials for a Windows (NTLM) login, which also name the domain. */
public class DomainLoaderFactory extends LoaderFactory {

  /**
   * Public and not final, so the domain can change after construction.
   */
  public String domain;

  public DomainLoaderFactory(final String username, final String password, final String domain) {
    super(username, password);
    this.domain = domain;
  }
}
