/*
 * Popup menu that lists the preset widths as check items, followed by an all item and a custom
 * item, and checks the one that matches the current selection. The selection comes from
 * selectionSource each time the items are built: once in the constructor, and again whenever the
 * menu goes from hidden to shown. Clicking a preset passes its width to onSelect, while the all
 * and custom items run their own side effects.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class BreakpointMenu extends JPopupMenu {

  /**
   * Holds the three kinds of items built for one opening of the menu, in the form populate lays
   * them out.
   */
  public final static class ItemSet {

    public ItemSet(final JCheckBoxMenuItem allItem,
        final JCheckBoxMenuItem customItem,
        final List<JCheckBoxMenuItem> breakpointItems) {
      this.breakpointItems = breakpointItems;
      this.customItem = customItem;
      this.allItem = allItem;
    }

    public final List<JCheckBoxMenuItem> breakpointItems;
    public final JCheckBoxMenuItem customItem;
    public final JCheckBoxMenuItem allItem;
  }

  /**
   * Builds the items once right away; selectionSource is called again on each later opening, so it
   * has to stay usable for the menu's lifetime.
   */
  public BreakpointMenu(final Supplier<BreakpointSelection> selectionSource,
      final SideEffect onAllClick,
      final SideEffect onCustomClick,
      final Consumer<Integer> onSelect) {
    this.selectionSource = selectionSource;
    this.onSelect = onSelect;
    this.onAllClick = onAllClick;
    this.onCustomClick = onCustomClick;
    
    populate(buildItems(selectionSource.get()));
  }

  @Override
  public void setVisible(final boolean enabled) {
    // Items are rebuilt only on the change from hidden to shown, so each opening reflects the
    // current selection; removeAll runs first so the old items do not pile up.
    final boolean becomingVisible = enabled && !isVisible();
    if(becomingVisible) {
      removeAll();
      populate(buildItems(selectionSource.get()));      
    }
    super.setVisible(enabled);
  }

  private ItemSet buildItems(final BreakpointSelection selection) {
    
    final List<BreakpointItem> presets = BreakpointPresets.breakpoints;
    
    // A lower bound equal to a preset width becomes an upper bound on that preset, so the preset
    // is checked instead of custom: lowerBound(768) becomes upperBound(768), while lowerBound(500)
    // matches no preset and stays as it is.
    final BreakpointSelection chosen = selection.lowerBounds().flatMap(
        new Function<Integer, Optional<BreakpointSelection>>() {
          @Override
          public Optional<BreakpointSelection> apply(final Integer input) {
            return Iterables.findFirst(new MatchesSize(input), presets)
                .map(new ToSelection());
          }
        }).orElse(selection);
    
    final Consumer<Integer> onSelect = this.onSelect;
    
    final List<JCheckBoxMenuItem> breakpointItems = Lists.mapList(
        new Function<BreakpointItem, JCheckBoxMenuItem>() {
          
          @Override
          public JCheckBoxMenuItem apply(final BreakpointItem breakpoint) {
            
            final JCheckBoxMenuItem item =
                ComponentFactory.createCheckBoxMenuItem(breakpoint.label, breakpoint.icon);
            
            // The body runs only for an upper-bound selection and checks the item whose width
            // equals that bound.
            for(final Integer upBound : chosen.upperBounds()) {
              item.setSelected(upBound.equals(breakpoint.width));
            }
            
            item.addActionListener(
                ActionListeners.fromSideEffect(
                    Partials.bindConsumer(onSelect, breakpoint.width)));
            
            return item;
          }
        },
        BreakpointPresets.breakpoints);

    final SideEffect onAllClick = this.onAllClick;
    
    final JCheckBoxMenuItem allItem =
        ComponentFactory.createCheckBoxMenuItem(
            Messages.getMessage(1623),
            EditorIcons.getFitSizeIcon());
    
    for(final Unit allFlag : chosen.asAllFlags()) {
      allItem.setSelected(true);
    }
    
    allItem.addActionListener(ActionListeners.fromSideEffect(onAllClick));

    final SideEffect onCustomClick = this.onCustomClick;
    
    final JCheckBoxMenuItem customItem =
        ComponentFactory.createCheckBoxMenuItem(Messages.getMessage(1624)
            + "...");
    
    // For a lower bound the custom item is checked and shows the value, for example a label ending
    // in (500px)...
    for(final Integer loBound : chosen.lowerBounds()) {
      customItem.setSelected(true);
      customItem.setText(Messages.getMessage(1624)
          + " "
          + "("
          + loBound
          + "px)"
          + "...");
    }
    
    customItem.addActionListener(ActionListeners.fromSideEffect(onCustomClick));
    
    return new ItemSet(allItem, customItem, breakpointItems);
  }
  
  /**
   * Presets come first, then a separator, the all item, another separator and the custom item.
   */
  private void populate(final ItemSet items) {
    
    final List<JComponent> customItems = Arrays.asList(
        new JSeparator(),
        items.allItem,
        new JSeparator(),
        items.customItem);

    final List<JComponent> allItems = new ArrayList<JComponent>(
        items.breakpointItems.size() + customItems.size());
    allItems.addAll(items.breakpointItems);
    allItems.addAll(customItems);
            
    ComponentUtils.showDialog(this, allItems);
  }

  private final Supplier<BreakpointSelection> selectionSource;
  private final Consumer<Integer> onSelect;
  private final SideEffect onAllClick;
  private final SideEffect onCustomClick;
}
