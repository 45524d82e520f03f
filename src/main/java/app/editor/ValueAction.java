package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;

/**
 * An action named by its "value": performing it raises the custom action of that name
 * (TextEvent.RAISE_EVENT) on the editor's broadcaster, then runs its listeners.
 */
public final class ValueAction extends LorvoriaAction {
  private final EditorContext context;

  public ValueAction(final EditorContext context) {
    this.context = context;
  }

  /** Setting the value also names the action, unless it has a name already. */
  @Override
  public void putValue(final String key, final Object value) {
    super.putValue(key, value);
    // The name is filled only while empty, so a given name stays and a later value does not rename
    // the action.
    if ("value".equals(key) && getValue(NAME) == null && value != null) {
      super.putValue(NAME, value.toString());
    }
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    final Object value = getValue("value");
    // Without a value nothing is raised, but the listeners still run.
    if (value != null) {
      context.eventBroadcaster.broadcastEvent(new TextEvent(this, TextEvent.RAISE_EVENT, value.toString(), -1));
    }
    super.actionPerformed(event);
  }
}
