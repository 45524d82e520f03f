package app.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * responsible for grouping components together onto a toolbar.
 */
public final class ComponentGrouper {

  /**
   * Splits one flat component list into sublists, using groupFilter as the split predicate.
   */
  private static final Function<List<JComponent>, List<List<JComponent>>> listToGroups = new Function<List<JComponent>, List<List<JComponent>>>() {
    @Override
    public final List<List<JComponent>> apply(final List list) {
      return Partitions.splitOn(groupFilter, list);
    }
  };

  /**
   * interleaves spacers into the list of items when it contains groupable components, otherwise returns the items
   * unchanged.
   */
  public static List<JComponent> applyGroupLayout(final List<JComponent> items, final UIOptions options,
      final Editor editor) {
    final boolean useNewStyling = options.useNewLookAndFeel;
    final boolean isCompactUI = Platform.isCompact(editor);

    // The spacer border is 0 for the old look on a compact editor and 3 otherwise. A list that
    // fails hasGroupable is returned as the same instance.
    return hasGroupable.apply(items).booleanValue() ? CollectionMapper.mapAll(
        (Function) createBorderSupplier(!useNewStyling && isCompactUI ? 0 : 3), (Iterable) items) : items;
  }

  /**
   * Each get() makes a new spacer, because one component cannot appear at two places in a
   * container.
   */
  private static Supplier<JComponent> createBorderSupplier(final int border) {
    return new Supplier<JComponent>() {
      @Override
      public JComponent get() {
        return ComponentFactory.createSpacer(border);
      }
    };
  }

  /**
   * regroups the given lists of list as if they were one big list. components within a list() that are not groupable
   * will be seperated into their own list()s. components that are groupable will be grouped together into the same
   * list(). this way they will be laid out together. then all the lists are concatenated back together.
   *
   * @param lists
   *          components to be regrouped.
   * @return lists of components regrouped.
   */
  public static List<List<JComponent>> regroup(final List<List<JComponent>> lists) {
    // Each list is split, then all the pieces are flattened into one list of lists, then adjacent
    // pieces that pass hasGroupable are merged. For example, [A] [B] [C], where only A and B pass,
    // becomes [A+B] [C].
    final List<List<List<JComponent>>> components = Lists.mapList(listToGroups, lists);
    final List<List<JComponent>> components2 = ListFlattener.flatten(components);
    final List<List<JComponent>> consolidatedComponents = new ArrayList<List<JComponent>>();
    boolean combinining = false;
    List<JComponent> combinationBucket = null;

    final Function<List<JComponent>, Boolean> containsGroupable = hasGroupable;

    for (final Iterator i = components2.iterator(); i.hasNext(); ) {
      final List<JComponent> componentsList = (List<JComponent>) i.next();
      final boolean contains = containsGroupable.apply(componentsList).booleanValue();

      if (combinining) {
        if (contains) {
          combinationBucket.addAll(componentsList);
        } else {
          // A failing list closes the open bucket. The bucket is added first, so the original
          // order is kept.
          consolidatedComponents.add(combinationBucket);
          combinining = false;
          consolidatedComponents.add(componentsList);
        }
      } else {
        if (contains) {
          combinining = true;
          combinationBucket = new ArrayList<JComponent>();
          combinationBucket.addAll(componentsList);
        } else {
          consolidatedComponents.add(componentsList);
        }
      }
    }

    // Adds the bucket still open at the end. Without this, trailing groupable pieces would be
    // lost.
    if (combinining)
      consolidatedComponents.add(combinationBucket);

    return consolidatedComponents;
  }

  public static void setOpaqueAll(final List<JComponent> components, final boolean isTransparent) {
    for (final Iterator i = components.iterator(); i.hasNext(); ) {
      final JComponent item = (JComponent) i.next();
      // The flag is inverted here: true makes every component non-opaque.
      item.setOpaque(!isTransparent);
    }
  }

  public static Boolean isGroupable(final JComponent item) {
    // Only buttons and toolbars count as groupable.
    return Boolean.valueOf(item instanceof AbstractButton || item instanceof JToolBar);
  }

  /**
   * builds components for actions and groups them together.
   *
   * @param withLabels
   *          false to disallow labels.
   * @param options
   *          options to configure menu items.
   * @param editor
   *          editor to configure menu items with.
   * @param actions
   *          actions to build components for.
   * @return the component for actions grouped together.
   */
  public static List<JComponent> buildGroups(final List<List<Action2>> actions, final boolean withLabels,
      final UIOptions options, final CapsuleStyleScheme capsuleStyle, final SegmentStyle segmentStyle,
      final boolean isTransparent, final Editor editor) {
    // Runs a GroupingTask through SwingTasks.callOnEdt and returns the components it builds.
    return SwingTasks.callOnEdt(new GroupingTask(withLabels, options, editor, actions, capsuleStyle, segmentStyle,
        isTransparent));
  }

  public static List<JComponent> layoutGroups(final List<List<JComponent>> nestedItems, final boolean newUi,
      final Editor editor) {
    // The filler between groups comes from the empty supplier for the old look on a non-compact
    // editor. Otherwise it is a spacer with a border of 1.
    final Supplier<JComponent> supplier = !newUi && !Platform.isCompact(editor) ? ComponentFactory.createEmptySupplier()
        : createBorderSupplier(1);

    return CollectionMapper.interleave(supplier, nestedItems);
  }

  private static Function<JComponent, Boolean> isGroupableComponent = new Function<JComponent, Boolean>() {
    @Override
    public final Boolean apply(final JComponent component) {
      return ComponentGrouper.isGroupable(component);
    }
  };

  /**
   * Static fields initialise in declaration order. This field must stay below
   * isGroupableComponent, and hasGroupable must stay below it, or they would capture null.
   */
  private static Function<JComponent, Boolean> groupFilter = Fallback.wrap(isGroupableComponent);

  /**
   * True only when every component in the list is a button or toolbar. GroupingTask uses this to
   * decide on capsule styling.
   */
  static Function<List<JComponent>, Boolean> groupableList = Lists2.allPredicate(isGroupableComponent);

  private static Function<List<JComponent>, Boolean> hasGroupable = Lists2.allPredicate(groupFilter);
}
