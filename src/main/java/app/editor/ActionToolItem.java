/*
 * Toolbar-button twin of the menu item: a binding helper tracks the action, its colour is painted
 * over the normal painting, the accelerator is resolved against dialog defaults, and the button
 * can drop its own text.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * button which updates with its action as the action changes.
 */
public final class ActionToolItem extends JActionButton {

  private MenuItemBinding helper;

  public ActionToolItem(final LorvoriaAction a) {
    super();
    Preconditions.checkNotNull(a);
    // Must exist before setAction runs, because super.setAction calls the overridden
    // configurePropertiesFromAction, which uses the helper; the menu item passes true here.
    helper = new MenuItemBinding(this, false);
    this.setAction(a);
  }

  @Override
  public final void configurePropertiesFromAction(final Action a) {
    super.configurePropertiesFromAction(a);
    helper.syncFromAction((LorvoriaAction) a);
  }

  @Override
  public final void setAction(final Action action) {
    Preconditions.checkNotNull(action);
    super.setAction(action);
    helper.bindAction((LorvoriaAction) action);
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

  @Override
  public final void setText(final String text) {
    // Text becomes null only when the action's "allowtext" value is exactly Boolean.FALSE; a
    // missing or any other value keeps the text.
    super.setText(!Boolean.FALSE.equals(((LorvoriaAction) getAction()).getValue("allowtext")) ? text : null);
  }

}
