package app.editor;

/**
 * Holds a shared default editor instance.
 */
public final class PlatformDefaults {
  /**
   * Created once when this class is first loaded and shared by every user.
   */
  public static final Editor DEFAULT_INSTANCE = EditorFactory.create();
}
