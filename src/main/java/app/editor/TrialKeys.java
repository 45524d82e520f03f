package app.editor;

/** The names of the registry entries that hold trial state. */
public final class TrialKeys {
  private TrialKeys() {
  }

  /** Every trial entry starts with this; the host it was started for follows. */
  public static String prefix() {
    // An example key is "Trial_" followed by the host, as TrialPeriod builds it.
    return "Trial_";
  }
}
