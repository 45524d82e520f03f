package app.editor;

/** The defaults of toolbar button groups. */
public final class GroupDefaults {
  private GroupDefaults() {
  }

  /** Whether the components of a group are transparent, showing the toolbar behind them: yes. */
  public static boolean create() {
    // No settings are consulted, so every group is transparent.
    return true;
  }
}
