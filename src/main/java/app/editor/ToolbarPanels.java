package app.editor;

import java.awt.FlowLayout;

import javax.swing.JComponent;

/** Makes the panels that hold the buttons of an inline toolbar in a row. */
public final class ToolbarPanels {
  private ToolbarPanels() {
  }

  public static JComponent createPanel(final boolean useLorvoriaLookAndFeel) {
    final JComponent panel = ComponentFactory.createPanel(useLorvoriaLookAndFeel);
    // Leading alignment follows the component orientation. The gap is 2 pixels between buttons and
    // 0 above and below.
    panel.setLayout(new FlowLayout(FlowLayout.LEADING, 2, 0));
    panel.setName("inlinetoolbar");
    return panel;
  }
}
