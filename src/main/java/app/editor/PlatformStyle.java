/*
 * Gives each platform style fixed insets; only MAC and DEFAULT exist.
 */
package app.editor;

public enum PlatformStyle {
  MAC(ImmutableInsets.of(6, 7, 0, 0)),
  DEFAULT(ImmutableInsets.of(3, 3, 3, 0));

  public final ImmutableInsets insets;

  PlatformStyle(final ImmutableInsets insets) {
    this.insets = insets;
  }
}
