package com.lorvoria.editlive.custom;

import app.editor.ValueAction;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;

/**
 * The plug-ins' named actions: each raises the custom action of its name (TextEvent.RAISE_EVENT)
 * when performed; plug-ins set their labels and icons and look them up by name.
 */
public final class ActionController {
  private final EditorContext context;
  /**
   * Keyed by the lower-cased name, so names differing only in case share one action.
   */
  private final Map<String, LorvoriaAction> actions = new ConcurrentHashMap<String, LorvoriaAction>();

  public ActionController(final EditorContext context) {
    this.context = context;
  }

  /** The action of that name, or null when no plug-in has made it. */
  public LorvoriaAction getAction(final String name) {
    // Lower-cased like the keys; a null name gives null rather than throwing.
    return name == null ? null : actions.get(name.toLowerCase());
  }

  /** The action a plug-in menu element describes: "name" raises, "text" labels, the rest are kept as values. */
  public LorvoriaAction getAction(final Map<String, String> attributes) {
    final String name = attributes.get("name");
    // A nameless element gets a fresh action that is neither kept nor registered, so no later
    // lookup finds it.
    final LorvoriaAction action = name == null ? new ValueAction(context) : actionFor(name);
    for (final Map.Entry<String, String> attribute : attributes.entrySet()) {
      // Keys match without case; only "name" is dropped, since it already chose the action.
      if ("text".equalsIgnoreCase(attribute.getKey())) {
        action.putValue(Action.NAME, attribute.getValue());
      } else if (!"name".equalsIgnoreCase(attribute.getKey())) {
        action.putValue(attribute.getKey(), attribute.getValue());
      }
    }
    return action;
  }

  /** Makes the action of that name if there is none, then sets the given values on it. */
  public void updateAction(final String name, final Map<String, Object> properties) {
    // Throws on a null name, from toLowerCase.
    final LorvoriaAction action = actionFor(name);
    // The plug-in listens for its own name: an item made earlier under the menu's name raises that.
    action.putValue("value", name);
    for (final Map.Entry<String, Object> property : properties.entrySet()) {
      action.putValue(property.getKey(), property.getValue());
    }
  }

  private LorvoriaAction actionFor(final String name) {
    // computeIfAbsent makes and registers the action at most once per lower-cased name; the first
    // caller's spelling becomes its value.
    return actions.computeIfAbsent(name.toLowerCase(), key -> {
      final ValueAction action = new ValueAction(context);
      action.putValue("value", name);
      context.getActionHandler().registerAction(action);
      return action;
    });
  }
}
