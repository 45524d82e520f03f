package app.editor;

/** The spell checker the editor runs with when no spelling plugin is loaded: it checks nothing. */
public final class NoOpSpellChecker implements SpellCheckService {
  /**
   * One shared instance, so every pane shares one suspender.
   */
  public static final NoOpSpellChecker INSTANCE = new NoOpSpellChecker();

  private final SpellCheckSuspender suspender = new SpellCheckSuspender();

  private NoOpSpellChecker() {
  }

  @Override
  public void install(final EditorPane pane) {
  }

  @Override
  public SpellCheckSuspender getSuspender() {
    return suspender;
  }
}
