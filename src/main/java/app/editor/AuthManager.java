package app.editor;

import java.util.HashMap;
import java.util.Map;

/** Asks the user to log in for the URLConnection layer, remembering what was typed per prompt. */
public final class AuthManager {

  /**
   * One manager for the whole program, so typed logins are shared by every prompt.
   */
  private static final AuthManager INSTANCE = new AuthManager();

  /**
   * The last login typed for each prompt, keyed by the prompt text; it fills the dialog the next
   * time that prompt comes up.
   */
  private final Map<String, LoaderFactory> typed = new HashMap<String, LoaderFactory>();

  private AuthManager() {
  }

  public static AuthManager getInstance() {
    return INSTANCE;
  }

  /**
   * Shows the login dialog on the event thread.
   *
   * @param prompt what asks (the realm); the dialog's title
   * @param message the text telling the user what the login is for
   * @param withDomain whether to ask for a Windows domain too
   * @return a {@link LoaderFactory} (a {@link DomainLoaderFactory} when the domain was asked),
   *     null when the user cancelled
   */
  public synchronized Object promptForCredentials(final String prompt, final String message,
      final boolean withDomain) {
    // Synchronized, so only one login dialog is asked for at a time.
    final LoaderFactory result = SwingTasks.call(new Supplier<LoaderFactory>() {
      @Override
      public LoaderFactory get() {
        final CredentialsDialog dialog = HttpUtils.createCookie(typed.get(prompt), message, prompt);
        dialog.setDomainShown(withDomain);
        if (!dialog.prompt()) {
          return null;
        }
        return withDomain
            ? new DomainLoaderFactory(dialog.getUsername(), dialog.getPassword(), dialog.getDomain())
            : new LoaderFactory(dialog.getUsername(), dialog.getPassword());
      }
    });
    // A cancel keeps whatever was remembered before for this prompt.
    if (result != null) {
      typed.put(prompt, result);
    }
    return result;
  }
}
