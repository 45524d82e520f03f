package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/** Builds a LorvoriaAction step by step: name, icon, keys, enabled filters and what it does. */
public final class ActionBuilder {
  private final LorvoriaAction action = new LorvoriaAction();
  private final List<Function<? super ActionEvent, ?>> listeners = new ArrayList<Function<? super ActionEvent, ?>>();
  private boolean editCommand;
  /**
   * Listeners are attached on the first getAction only. onAction or asEditCommand calls made after
   * that have no effect on the action.
   */
  private boolean built;

  private ActionBuilder() {
  }

  public static ActionBuilder builder() {
    return new ActionBuilder();
  }

  public static ActionBuilder ofText(final String name) {
    return builder().name(name);
  }

  public static ActionBuilder of(final String name, final Icon icon) {
    return builder().name(name).icon(icon);
  }

  public static ActionBuilder of(final String name, final Function<? super ActionEvent, ?> listener) {
    return builder().name(name).onAction(listener);
  }

  public static ActionBuilder of(final String name, final Icon icon, final Function<? super ActionEvent, ?> listener) {
    return of(name, icon).onAction(listener);
  }

  public ActionBuilder name(final String name) {
    action.putValue(Action.NAME, name);
    return this;
  }

  public ActionBuilder icon(final Icon icon) {
    action.putValue(Action.SMALL_ICON, icon);
    return this;
  }

  public ActionBuilder withMnemonic(final char mnemonic) {
    // Stored upper-case because a letter's key code is its upper-case character.
    action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(mnemonic)));
    return this;
  }

  /** The key (an upper-case letter is its own key code) with the given modifiers. */
  public ActionBuilder withAccelerator(final char key, final int modifiers) {
    // The char is widened to a key code. 'S' with CTRL_DOWN_MASK is Ctrl+S, but 's' is code 115,
    // which is F4.
    return withKeyStroke(KeyStroke.getKeyStroke(key, modifiers));
  }

  public ActionBuilder withKeyStroke(final KeyStroke keyStroke) {
    action.putValue(Action.ACCELERATOR_KEY, keyStroke);
    return this;
  }

  public ActionBuilder withFilters(final EnabledFilter... filters) {
    // Filters are added in the order given; repeats are not checked.
    for (final EnabledFilter filter : filters) {
      action.addEnabledFilter(filter);
    }
    return this;
  }

  public ActionBuilder enabledIf(final EnabledFilter... filters) {
    return withFilters(filters);
  }

  public ActionBuilder enabledBy(final EnabledFilter filter) {
    return withFilters(filter);
  }

  /** The gate the selection must pass for the command to apply. */
  public ActionBuilder withSelection(final EnabledFilter gate) {
    return withFilters(gate);
  }

  public ActionBuilder withItems(final List<? extends EnabledFilter> filters) {
    for (final EnabledFilter filter : filters) {
      action.addEnabledFilter(filter);
    }
    return this;
  }

  /**
   * Marks a clipboard or selection command: its event names as source the component that last
   * held the focus (the design or the source pane), which is the one it acts on.
   */
  public ActionBuilder asEditCommand() {
    editCommand = true;
    return this;
  }

  public ActionBuilder onAction(final Function<? super ActionEvent, ?> listener) {
    listeners.add(listener);
    return this;
  }

  public ActionBuilder listener(final Function<? super ActionEvent, ?> listener) {
    return onAction(listener);
  }

  /** The action, with what it does attached the first time it is asked for. */
  public LorvoriaAction getAction() {
    if (!built) {
      built = true;
      for (final Function<? super ActionEvent, ?> listener : listeners) {
        // editCommand is read here, so asEditCommand must come before the first getAction.
        action.addActionListener(ActionListeners.of(editCommand ? focusSource(listener) : listener));
      }
    }
    return action;
  }

  private static Function<ActionEvent, Object> focusSource(final Function<? super ActionEvent, ?> listener) {
    return new Function<ActionEvent, Object>() {
      @Override
      public Object apply(final ActionEvent event) {
        // The permanent focus owner is used because a click on a menu or toolbar only takes focus
        // for a moment.
        final Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // With no focus owner the event passes through unchanged. Otherwise only the source
        // changes; the id, command, time and modifiers are kept.
        return listener.apply(owner == null ? event
            : new ActionEvent(owner, event.getID(), event.getActionCommand(), event.getWhen(), event.getModifiers()));
      }
    };
  }
}
