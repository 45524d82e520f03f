/*
 * Keeps a ButtonGroup and a map from action command to value in step, so the selected button's
 * command finds its value. add gives buttons without a command a unique generated one.
 * getSelectedValue is empty when nothing is selected or when the selected command has no entry in
 * the map.
 */
package app.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

/**
 * Adapter for ButtonGroup that exposes the value associated with a selected button (wrapped in an Option), rather than the button.
 */
public final class ValueButtonGroup<A> {
  private final ButtonGroup group = new ButtonGroup();
  private final Map<String, A> valuesByCommand = new HashMap<String, A>();

  private int nextId = 0;

  public void add(final JToggleButton button, final A value) {
    if (StringUtils.isEmpty(button.getActionCommand())) {
      // The instance hash plus a counter keeps generated commands distinct within this group, for
      // example ValueButtonGroup_123_0 and then ValueButtonGroup_123_1.
      final String command = "ValueButtonGroup_" + hashCode() + '_' + nextId;
      nextId++;
      button.setActionCommand(command);
    }

    final String actionCommand = button.getActionCommand();

    // The check comes before group.add, so a rejected button joins neither the group nor the map.
    if (valuesByCommand.containsKey(actionCommand)) {
      throw new IllegalArgumentException("Duplicate action command in ValueButtonGroup: " + actionCommand);
    } else {
      group.add(button);
      valuesByCommand.put(actionCommand, value);
    }
  }

  public Optional<A> getSelectedValue() {
    return Optional.ofNullable(group.getSelection())
                   .map(new ActionCommandExtractor())
                   .flatMap(new Function<String, Optional<A>>() {
                     @Override
                     public Optional<A> apply(final String command) {
                       return Maps.getOptional(valuesByCommand, command);
                     }
                   });
  }
}
