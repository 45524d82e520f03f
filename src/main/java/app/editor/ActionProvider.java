package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEvents;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;

/**
 * Base of the action providers (tables, media, fonts, about): each makes the action items for the
 * names it knows, raising numbered events through the handler's listeners.
 */
public abstract class ActionProvider {
  protected final ActionHandler actionHandler;
  /** The platform the editor runs on. */
  protected final Editor editor;
  protected final EventListener eventListener;
  protected final EventListener textListener;
  protected final EnabledFilter selectionFilter;
  protected final EnabledFilter formatFilter;
  protected final EnabledFilter tableFilter;
  protected final EnabledFilter editableFilter;
  protected final EnabledFilter mediaSelectionFilter;

  protected ActionProvider(final ActionHandler actionHandler, final Editor editor) {
    this.actionHandler = actionHandler;
    this.editor = editor;
    // Read from the handler once here; subclasses use these fields.
    this.eventListener = actionHandler.eventListener;
    this.textListener = actionHandler.textListener;
    this.selectionFilter = actionHandler.selectionFilter;
    this.formatFilter = actionHandler.formatFilter;
    this.tableFilter = actionHandler.tableFilter;
    this.editableFilter = actionHandler.editableFilter;
    this.mediaSelectionFilter = actionHandler.mediaSelectionFilter;
  }

  /** The item for the name, or empty when this provider does not know it. */
  public abstract Optional<Action2> createAction(String name);

  protected final void addListener(final EventListener listener) {
    actionHandler.addListener(listener);
  }

  /** The action raises event id on the text listener when performed. */
  protected final void bindAction(final LorvoriaAction action, final int id) {
    // Each call adds another listener, so binding the same action twice raises the event twice.
    action.addActionListener(ActionListeners.of(listenerFor(id)));
  }

  protected final Consumer<ActionEvent> listenerFor(final int id) {
    return ActionEvents.forEvent(textListener, id);
  }
}
