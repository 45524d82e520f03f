package app.editor;

import javax.swing.AbstractButton;

/** Styles of the large picture buttons of the image dialog. */
public final class ButtonStyles {
  private ButtonStyles() {
  }

  /** A flat button on the panel colour; a look that ignores backgrounds gets an opaque fill. */
  public static void styleButton(final AbstractButton button) {
    ComponentFactory.configure(button);
    button.setFocusPainted(false);
    button.setBackground(ComponentFactory.PANEL_COLOR);
    if (LookAndFeelUtils.usesCustomLookAndFeel()) {
      // With the content area no longer filled, setting the button opaque makes it paint the panel
      // colour set above.
      button.setContentAreaFilled(false);
      button.setOpaque(true);
    }
  }
}
