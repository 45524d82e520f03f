/*
 * Turns an Action2 into its toolbar component. The label flag, options and editor are fixed at
 * construction, so the same settings apply to every item it is mapped over.
 */
package app.editor;

import javax.swing.JComponent;

final class ComponentCreator implements Function<Action2, JComponent> {
  private boolean showLabels;
  private UIOptions options;
  private Editor editor;

  ComponentCreator(final boolean setting, final UIOptions options2, final Editor editor2) {
    showLabels = setting;
    options = options2;
    editor = editor2;
  }

  @Override
  public final JComponent apply(final Action2 item) {
    final ComponentCreator creator = this;
    return item.createComponent(creator.showLabels, creator.options, creator.editor);
  }
}
