package app.editor;

/** Finds the platform this editor runs on. */
public final class PlatformDetector {
  private PlatformDetector() {
  }

  public static PlatformInfo detect() {
    // Always describes the default instance; each call makes a new PlatformInfo.
    return new PlatformInfo(PlatformDefaults.DEFAULT_INSTANCE);
  }
}
