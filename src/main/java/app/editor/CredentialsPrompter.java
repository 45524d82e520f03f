package app.editor;

/** Asks the user to log in when the client layer meets a 401 or 407. */
public final class CredentialsPrompter {

  private static final CredentialsPrompter INSTANCE = new CredentialsPrompter();

  private CredentialsPrompter() {
  }

  public static CredentialsPrompter getInstance() {
    return INSTANCE;
  }

  /**
   * Shows the login dialog on the event thread, filled from the credentials that failed.
   *
   * @param target the host (and port) asking
   * @param current the credentials sent last time, or null
   * @param ntlm whether the server asks for a Windows login, which needs the domain
   * @param proxy whether a proxy asks
   * @param prompt the text telling the user what the login is for
   * @param scheme the authentication scheme asked for, e.g. "basic"
   * @return the credentials typed, null when the user cancelled
   */
  public Credentials promptForCredentials(final String target, final Credentials current,
      final boolean ntlm, final boolean proxy, final String prompt, final String scheme) {
    final Store last = current == null ? null
        : new DomainLoaderFactory(current.getUsername(), current.getPassword(), current.getDomain());
    return SwingTasks.call(new Supplier<Credentials>() {
      @Override
      public Credentials get() {
        final CredentialsDialog dialog = HttpUtils.createCookie(last, prompt,
            target + (proxy ? " (proxy, " : " (") + scheme + ")");
        dialog.setDomainShown(ntlm);
        return dialog.prompt()
            ? new Credentials(dialog.getUsername(), dialog.getPassword(), dialog.getDomain())
            : null;
      }
    });
  }
}
