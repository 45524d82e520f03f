package app.editor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

final class CellTypeListener extends Consumer {

  private HtmlAttribute models;
  private JComboBox targetCombo;

  /**
   * @param attribute the pair of combo box models for data and header cells
   * @param combo the combo that receives the model
   */
  CellTypeListener(final HtmlAttribute attribute, final JComboBox combo) {
    this.models = attribute;
    this.targetCombo = combo;
  }

  @Override
  public final void consume(final Object o) {
    // The state is the header check box's tri-state value. 2 selects the header (second) model,
    // while 0 and 1 select the first; mixed (1) also disables the combo.
    final Integer state = (Integer) o;
    final boolean enable = state != 1;
    final DefaultComboBoxModel model = state == 2
        ? (DefaultComboBoxModel) models.second
        : (DefaultComboBoxModel) models.first;
    targetCombo.setEnabled(enable);
    targetCombo.setModel(model);
  }

}
