package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.Action2;
import app.editor.ActionRegistration;
import app.editor.ClipboardAction;
import app.editor.Editor;
import app.editor.EditorEventSource;
import app.editor.EnabledFilterFactory;
import app.editor.Function;
import app.editor.ObservableEnabledFilter;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventChecks;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The part of the action handler every action module uses: the listeners that carry the actions'
 * events to the editor, the enabled filters that follow the editor's state events, and the
 * listeners registered to hear those events.
 */
public abstract class ActionHandlerCore {
  protected final EditorContext context;
  protected final EditorEventSource eventSource;
  protected final Editor editor;
  protected final EditorConfig config;

  /**
   * Copy-on-write, so listeners may be added while an event is being dispatched.
   */
  private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
  private final EventListener dispatcher = new EventListener() {
    @Override
    public void raiseEvent(final TextEvent event) {
      EventChecks.dispatch(event, listeners);
    }
  };

  /** Raises an event on the editor's event source: the commands for the text. */
  public final EventListener textListener;
  /** Raises an event on the context's broadcaster: the commands for the editor around the text. */
  public final EventListener eventListener;

  /** On in the design view (event 29), off in the code view (30). */
  public final EnabledFilter documentFilter;
  /** On while the text pane is read-only (looked at on events 207 and 337). */
  public final EnabledFilter readOnlyFilter;
  public final EnabledFilter editableFilter;
  /** Editing possible: the design view of an editable pane. */
  public final EnabledFilter editFilter;
  /** Formatting possible: like editFilter, and in the code view too when the config allows it. */
  public final EnabledFilter formatFilter;
  /** Off while media is among the selected elements. */
  public final EnabledFilter selectionFilter;
  /** On while the selection is one media element. */
  public final EnabledFilter mediaSelectionFilter;
  /** On while the caret is in a table (event 12, off on 11). */
  public final EnabledFilter tableFilter;
  public final EnabledFilter textFilter;
  public final EnabledFilter clipboardFilter;
  public final EnabledFilter pasteSpecialFilter;
  /** The gate a selection must pass for an edit command: editing possible and no media selected. */
  public final EnabledFilter selectionGate;
  /** Set to leave the selection filter off the commands that honour this flag. */
  public boolean selectionFilterDisabled;

  /** The items of a group of names; the names nothing knows are left out. */
  public final Function<List<String>, List<Action2>> noneFilter = new Function<List<String>, List<Action2>>() {
    @Override
    public List<Action2> apply(final List<String> names) {
      return items(names);
    }
  };

  protected ActionHandlerCore(final EditorContext context, final EditorEventSource eventSource, final Editor editor,
      final EditorConfig config) {
    this.context = context;
    this.eventSource = eventSource;
    this.editor = editor;
    this.config = config;
    // When the broadcaster is the event source itself, it is added only once, so no event reaches
    // the listeners twice.
    eventSource.addListener(dispatcher);
    if (context.eventBroadcaster != eventSource) {
      context.eventBroadcaster.addListener(dispatcher);
    }
    textListener = new EventListener() {
      @Override
      public void raiseEvent(final TextEvent event) {
        eventSource.broadcastEvent(event);
      }
    };
    eventListener = new EventListener() {
      @Override
      public void raiseEvent(final TextEvent event) {
        context.eventBroadcaster.broadcastEvent(event);
      }
    };
    // Enabled by event 29, disabled by 30, and on at the start.
    documentFilter = listen(new GenericEnabledFilter(29, 30, true));
    readOnlyFilter = listen(new ReadOnlyFilter(context));
    // Derived rather than a listener: it follows readOnlyFilter.
    editableFilter = EnabledFilters.not(readOnlyFilter);
    editFilter = EnabledFilters.allOf(documentFilter, editableFilter);
    // Chosen once here; a later change to the config does not switch it.
    formatFilter = config.isEnableFormattingCommands() ? editableFilter : editFilter;
    selectionFilter = listen(EnabledFilterFactory.createSelectionFilter(context));
    mediaSelectionFilter = listen(EnabledFilterFactory.createListFilter(context));
    // Starts off: the caret counts as outside a table until event 12.
    tableFilter = listen(new GenericEnabledFilter(12, 11, false));
    // These go by the event's string: "true" enables and "false" disables; only the clipboard one
    // starts on.
    textFilter = listen(new GenericEnabledFilter(ClipboardAction.TEXT_SELECTED, "true", "false", false));
    clipboardFilter = listen(new GenericEnabledFilter(ClipboardAction.CLIPBOARD, "true", "false", true));
    pasteSpecialFilter = listen(new GenericEnabledFilter(ClipboardAction.CAN_PASTE, "true", "false", false));
    selectionGate = EnabledFilters.allOf(editFilter, selectionFilter);
  }

  /** The modifier of menu shortcuts: Ctrl, or Command on a Mac. */
  public static int getMenuShortcutMask() {
    // The extended mask, e.g. META_DOWN_MASK on macOS, the same kind KeyboardSettings uses.
    return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
  }

  /** The item of a name, from whichever module knows it. */
  public abstract Maybe<Action2> lookup(String name);

  /** Registers the listener to hear every event of the editor. */
  public final void addListener(final EventListener listener) {
    listeners.add(listener);
  }

  public final void register(final ActionRegistration registration) {
    addListener(registration);
  }

  public final boolean ignoresSelection() {
    return selectionFilterDisabled;
  }

  /** The filter the style commands need on top of their own unless the handler ignores selection. */
  public final EnabledFilter hasSelectionFilter() {
    return selectionGate;
  }

  /** The items of the tag commands named. */
  public final List<Action2> tagAction(final Collection<String> names) {
    return items(names);
  }

  /**
   * Unknown names are skipped, so the list can be shorter than the names; order is kept.
   */
  protected final List<Action2> items(final Collection<String> names) {
    final List<Action2> items = new ArrayList<Action2>(names.size());
    for (final String name : names) {
      for (final Action2 item : lookup(name)) {
        items.add(item);
      }
    }
    return items;
  }

  private <T extends EventListener> T listen(final T filter) {
    addListener(filter);
    return filter;
  }

  /** On while the text pane of the editor does not take edits. */
  private static final class ReadOnlyFilter extends ObservableEnabledFilter {
    private final EditorContext context;

    ReadOnlyFilter(final EditorContext context) {
      // Starts off: the pane counts as editable until event 207 or 337 says otherwise.
      super(false);
      this.context = context;
    }

    @Override
    public void raiseEvent(final TextEvent event) {
      final int id = event.getActionCommand();
      // With no pane yet, the event changes nothing and the last state stays.
      if ((id == 207 || id == 337) && context.getEditorPane() != null) {
        setEnabled(!context.getDocument().isEditable());
      }
    }
  }
}
