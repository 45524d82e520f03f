package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * menu item which updates with its action as the action changes.
 */
public final class ActionMenuItem extends JActionMenuItem {

  private MenuItemBinding helper;

  /**
   * The superclass sets the standard properties first, then the binding syncs the extra action
   * state.
   */
  @Override
  public final void configurePropertiesFromAction(final Action a) {
    super.configurePropertiesFromAction(a);
    helper.syncFromAction((LorvoriaAction) a);

  }

  @Override
  public final void setAction(final Action action) {
    // The action must be non-null and an LorvoriaAction, because the binding casts it.
    Preconditions.checkNotNull(action);
    super.setAction(action);
    helper.bindAction((LorvoriaAction) action);
  }

  public ActionMenuItem(final LorvoriaAction action) {
    super();
    Preconditions.checkNotNull(action);
    // The helper must exist before setAction, which uses it.
    helper = new MenuItemBinding(this, true);
    this.setAction(action);
  }

  @Override
  public final void paint(final Graphics g) {
    super.paint(g);
    helper.paintColor(g);
  }

  @Override
  public final KeyStroke getAccelerator() {
    return Accelerators.resolve(super.getAccelerator(), this, DialogConstants.defaults);
  }

  ActionMenuItem() {
  }
}
