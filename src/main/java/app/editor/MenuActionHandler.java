package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEvents;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerCore;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;

/**
 * Base of the menu action modules (edit, file, text style, sections, ...): each turns the names it
 * knows into menu and toolbar items whose actions raise numbered events through the handler.
 */
public abstract class MenuActionHandler {
  protected final ActionHandlerCore actionHandler;
  /** The platform the editor runs on. */
  protected final Editor context;
  /** The modifier of menu shortcuts (Ctrl, or Command on a Mac). */
  protected final int selectionCount;
  protected final EventListener eventListener;
  protected final EventListener textListener;
  protected final EnabledFilter documentFilter;
  protected final EnabledFilter selectionFilter;
  protected final EnabledFilter readOnlyFilter;
  protected final EnabledFilter textFilter;
  protected final EnabledFilter clipboardFilter;
  protected final EnabledFilter pasteSpecialFilter;

  /**
   * The core's listeners and filters are read once, here. Later changes to those fields of the
   * core are not seen.
   */
  public MenuActionHandler(final ActionHandlerCore actionHandler, final Editor editor) {
    this.actionHandler = actionHandler;
    this.context = editor;
    // The shortcut mask is read once, at construction.
    this.selectionCount = ActionHandlerCore.getMenuShortcutMask();
    this.eventListener = actionHandler.eventListener;
    this.textListener = actionHandler.textListener;
    this.documentFilter = actionHandler.documentFilter;
    this.selectionFilter = actionHandler.selectionFilter;
    this.readOnlyFilter = actionHandler.readOnlyFilter;
    this.textFilter = actionHandler.textFilter;
    this.clipboardFilter = actionHandler.clipboardFilter;
    this.pasteSpecialFilter = actionHandler.pasteSpecialFilter;
  }

  /** The item for the name, if this module knows it. */
  public abstract Maybe<Action2> forMenu(String name);

  protected final void addListener(final EventListener listener) {
    actionHandler.addListener(listener);
  }

  /**
   * Events go out through the text listener, not the event listener.
   */
  protected final Consumer<ActionEvent> listenerFor(final int id) {
    return ActionEvents.forEvent(textListener, id);
  }

  protected final Consumer<ActionEvent> listenerFor(final int id, final Object data) {
    return ActionEvents.forEventWithData(textListener, id, data);
  }

  /** The action raises the attribute's command when performed. */
  protected final void bindAttribute(final LorvoriaAction action, final int attributeKey) {
    // The attribute key is raised as the event number.
    action.addActionListener(ActionListeners.of(listenerFor(attributeKey)));
  }

  /** Builds the item of the named builder factory, if there is one. */
  protected final <T extends Transform<NoArg, ActionBuilder>> Maybe<Action2> forMenu(final Map<String, T> actions,
      final String name) {
    // An unknown name gives empty. A known one builds a new item on every call.
    final T factory = actions.get(name);
    return factory == null ? Maybe.<Action2>empty()
        : Maybe.of(ActionWrapper.createBuilderItem(factory.apply(NoArg.INSTANCE)));
  }

  /** A submenu of the given groups, split by separators; none when every group is empty. */
  protected final Maybe<Action2> forMenu(final ActionBuilder builder, final List<List<Action2>> groups) {
    // One non-empty group is enough for the submenu. Otherwise empty, as also for no groups.
    for (final List<Action2> group : groups) {
      if (!group.isEmpty()) {
        // The popup is built by the supplier from all the groups as they are at that time.
        return Maybe.of(ActionWrapper.createPopupItem(builder, new Supplier<JPopupMenu>() {
          @Override
          public JPopupMenu get() {
            final JPopupMenu popup = new JPopupMenu();
            SeparatedMenuAdder.addSeparatedMenus(popup, groups);
            return popup;
          }
        }));
      }
    }
    return Maybe.empty();
  }
}
