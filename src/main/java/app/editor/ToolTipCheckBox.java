package app.editor;

import javax.swing.JCheckBox;
import javax.swing.JToolTip;

/** A check box whose text and tooltips use the editor's light font. */
public class ToolTipCheckBox extends JCheckBox {
  public ToolTipCheckBox() {
    Fonts.applyLight(this);
  }

  @Override
  public JToolTip createToolTip() {
    // Tooltips are made on demand, so each new one gets the light font here.
    return Fonts.applyLight(super.createToolTip());
  }
}
