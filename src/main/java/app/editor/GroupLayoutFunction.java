/*
 * Function form of ComponentGrouper.applyGroupLayout with options and editor fixed. This lets
 * GroupingTask lay out each regrouped component list by mapping this function over the list of
 * groups.
 */
package app.editor;

import java.util.List;

import javax.swing.JComponent;

final class GroupLayoutFunction implements Function<List<JComponent>, List<JComponent>> {
  private UIOptions options;
  private Editor editor;

  GroupLayoutFunction(final UIOptions options2, final Editor editor2) {
    options = options2;
    editor = editor2;
  }

  @Override
  public final List<JComponent> apply(final List<JComponent> list) {
    final GroupLayoutFunction function = this;
    return ComponentGrouper.applyGroupLayout(list, function.options, function.editor);
  }
}
