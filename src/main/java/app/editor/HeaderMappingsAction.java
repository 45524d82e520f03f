/*
 * Registers a named toggle action on the bean. The constructor gives the action controller its
 * icon, label and tooltip, and subscribes to bean events. Each event for that name flips whether
 * the header mappings are enabled, sets the action's selected state to match and repaints the
 * editor pane.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.tableToolbar.HeaderMappings;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.net.URL;

import javax.swing.Action;

/**
 * The plugin action of that name that shows or hides the header mappings (a toggle: selected while
 * they show).
 */
public final class HeaderMappingsAction implements EventListener {
  private final ELJBean bean;
  private final LorvoriaEditorPane pane;
  private final HeaderMappings mappings;
  private final String name;

  public HeaderMappingsAction(final ELJBean bean, final LorvoriaEditorPane pane, final HeaderMappings mappings,
      final String name, final String label, final String description, final URL icon) {
    this.bean = bean;
    this.pane = pane;
    this.mappings = mappings;
    this.name = name;
    final ActionProperties properties = new ActionProperties(icon, label);
    properties.put(Action.SHORT_DESCRIPTION, description);
    bean.getActionController().updateAction(name, properties);
    bean.getEventBroadcaster().registerBeanEditorListener(this);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    if (event.isRaiseEventAction(name)) {
      mappings.setEnabled(!mappings.isEnabled());
      final LorvoriaAction action = bean.getActionController().getAction(name);
      // When the controller has no action of this name, only the mappings flip.
      if (action != null) {
        action.setSelected(mappings.isEnabled());
      }
      // A null pane skips the repaint.
      if (pane != null) {
        pane.repaint();
      }
    }
  }
}
