package app.editor;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/** Lets go of what Swing keeps of a component that is done with, so it can be collected. */
public final class ComponentCleanup {
  private ComponentCleanup() {
  }

  /** Drops its key bindings, its drop target and its place in the shared tooltip manager. */
  public static void release(final JComponent component) {
    // The shared tooltip manager keeps listeners on the component until it is unregistered.
    ToolTipManager.sharedInstance().unregisterComponent(component);
    // This also drops bindings made with registerKeyboardAction.
    component.resetKeyboardActions();
    component.setDropTarget(null);
  }
}
