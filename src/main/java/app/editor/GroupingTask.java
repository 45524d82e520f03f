/*
 * Builds the toolbar component list; ComponentGrouper.buildGroups passes it to
 * SwingTasks.callOnEdt. Each action becomes a component, and regroup merges runs of groupable
 * ones. Each group then gets its spacer layout. With capsule styling on, groups made only of
 * groupable components get segment styles. Finally, the groups are flattened with fillers between
 * them, and opacity is set on every result.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

final class GroupingTask extends Supplier {
  private boolean showLabels;
  private UIOptions options;
  private Editor editor;
  private List groups;
  private CapsuleStyleScheme capsuleStyle;
  private SegmentStyle segmentStyle;
  private boolean transparent;

  GroupingTask(final boolean setting,
               final UIOptions options2,
               final Editor editor2,
               final List items,
               final CapsuleStyleScheme capsuleStyle2,
               final SegmentStyle segmentStyle2,
               final boolean opaque) {
    showLabels = setting;
    options = options2;
    editor = editor2;
    groups = items;
    capsuleStyle = capsuleStyle2;
    segmentStyle = segmentStyle2;
    // Passed to setOpaqueAll as its transparency flag, so true makes every output component
    // non-opaque.
    transparent = opaque;
  }

  @Override
  public final Object get() {
    final GroupingTask task = this;

    final List<List<JComponent>> components = ComponentGrouper.regroup(Lists.mapNestedList(new ComponentCreator(showLabels,
        options, editor), groups));
    final List<List<JComponent>> layedOut = Lists.mapList(new GroupLayoutFunction(options, editor), components);

    if (options.useCapsuleStyle) {
      final CapsuleStyleScheme scheme = capsuleStyle;

      for (final Iterator i = layedOut.iterator(); i.hasNext(); ) {

        final List<JComponent> group = (List<JComponent>) i.next();
        final SegmentStyle style = segmentStyle;
        final CapsuleStyleScheme styleScheme = scheme;

        // Only groups that pass groupableList, which is built on isGroupable (buttons and
        // toolbars), get segment styling; other groups stay as built.
        if (ComponentGrouper.groupableList.apply(group).booleanValue()) {
          final List<JComponent> componentList = group;
          final Function partitioner = styleScheme.toFunction();
          final int size = componentList.size();

          final List<SegmentPosition> positions;

          // Positions follow the group size: one component gets ONLY, and four get FIRST, MIDDLE,
          // MIDDLE, LAST; the size - 2 copies of MIDDLE are never negative here because this
          // branch has a size of at least 2.
          if (size <= 0)
            positions = Collections.emptyList();
          else if (size == 1)
            positions = Collections.singletonList(SegmentPosition.ONLY);
          else {
            final List<SegmentPosition> list = new ArrayList<SegmentPosition>(size);

            list.add(SegmentPosition.FIRST);
            list.addAll(Collections.nCopies(size - 2, SegmentPosition.MIDDLE));
            list.add(SegmentPosition.LAST);
            positions = list;
          }

          // The scheme maps each position to a style name, and forEachPair applies each name to
          // the component at the same index, so the position list must have one entry per
          // component.
          Lists2.forEachPair(group, Lists.mapList(partitioner, positions), new BiConsumer() {
            @Override
            public void consume(final Object first, final Object second) {
              final JComponent component = (JComponent) first;
              final String styleName = (String) second;
              SegmentStyler.applySegmentPosition(component, style, styleName);
            }
          });
        }
      }
    }

    // Joins the groups into one flat list, with a spacer or empty component from layoutGroups's
    // supplier placed between adjacent groups.
    final List<JComponent> components2 = ComponentGrouper.layoutGroups(layedOut, options.useNewLookAndFeel, task.editor);
    ComponentGrouper.setOpaqueAll(components2, task.transparent);

    return components2;
  }
}
