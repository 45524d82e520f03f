package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.Action2;
import app.editor.ActionListeners;
import app.editor.ActionRegistration;
import app.editor.ActionWrapper;
import app.editor.AlignmentActions;
import app.editor.Editor;
import app.editor.EditorEventSource;
import app.editor.EditorIcons;
import app.editor.Function;
import app.editor.IndentAction;
import app.editor.MenuEntry;
import app.editor.Messages;
import app.editor.TableAction;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

import java.awt.ComponentOrientation;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * The part of the action handler the menu modules use: their filters and listeners, the lookup of
 * items by name, and the alignment and indent items.
 */
public abstract class ActionHandlerSupport extends ActionHandlerCore {
  /** On until the editor is disposed (event 6); back on when content has loaded (319). */
  public final EnabledFilter menuFilter;
  /** The context where the design commands apply: the design view. */
  public final EnabledFilter contextFilter;
  /** On while the caret is in a header cell. */
  public final EnabledFilter headerFilter;
  /** The item of a name, or none. */
  public final Function<String, Maybe<Action2>> itemLookup = new Function<String, Maybe<Action2>>() {
    @Override
    public Maybe<Action2> apply(final String name) {
      return lookup(name);
    }
  };

  protected ActionHandlerSupport(final EditorContext context, final EditorEventSource eventSource, final Editor editor,
      final EditorConfig config) {
    super(context, eventSource, editor, config);
    // Enabled by 319, disabled by 6, and on at the start.
    final GenericEnabledFilter menus = new GenericEnabledFilter(319, 6, true);
    // Goes by the event's string, "true" or "false"; off until the caret is reported in a header
    // cell.
    final GenericEnabledFilter header = new GenericEnabledFilter(TableAction.HEADER_CELL, "true", "false", false);
    addListener(menus);
    addListener(header);
    menuFilter = menus;
    headerFilter = header;
    // The same object as documentFilter, so both always agree.
    contextFilter = documentFilter;
  }

  public static int getSelectionCount() {
    return getMenuShortcutMask();
  }

  /** The editor's hub: its config and its document. */
  public final EditorContext getEditor() {
    return context;
  }

  public final EnabledFilter getEnabledFilter() {
    return editFilter;
  }

  public final EnabledFilter getEditFilter() {
    return editFilter;
  }

  public final EnabledFilter getSelectionFilter() {
    return selectionFilter;
  }

  public final EnabledFilter getDocumentFilter() {
    return documentFilter;
  }

  public final EnabledFilter getFormatFilter() {
    return formatFilter;
  }

  public final EnabledFilter getTableFilter() {
    return tableFilter;
  }

  public final EventListener getEventListener() {
    return eventListener;
  }

  public final EventListener getTextListener() {
    return textListener;
  }

  /** The items of the names, in order; the names nothing knows are left out. */
  public final List<Action2> getItems(final String... names) {
    return items(Arrays.asList(names));
  }

  /** Align left, center, right and justify: each raises the align command with its value and is ticked while the caret's alignment is its own. */
  public final List<MenuEntry> getAlignmentItems() {
    // Each call builds new items and adds new listeners to the handler.
    return Arrays.asList(entry(createAlignItem("left")), entry(createAlignItem("center")), entry(createAlignItem("right")),
        entry(createAlignItem("justify")));
  }

  public final List<MenuEntry> getIndentItems() {
    return Arrays.asList(entry(createIndentItem(true)), entry(createIndentItem(false)));
  }

  /** The item for "left", "center", "right" or "justify". */
  protected final Action2 createAlignItem(final String alignment) {
    // Any other value gets the right-align icon and label; builtIn only passes the four names.
    final Icon icon = "left".equals(alignment) ? EditorIcons.getAlignLeftIcon()
        : "center".equals(alignment) ? EditorIcons.getAlignCenterIcon()
        : "justify".equals(alignment) ? EditorIcons.getAlignJustifyIcon() : EditorIcons.getAlignRightIcon();
    final int label = "left".equals(alignment) ? 1706 : "center".equals(alignment) ? 1707
        : "justify".equals(alignment) ? 95 : 1708;
    final LorvoriaAction action = new LorvoriaAction(Messages.getMessage(label), icon);
    action.putValue("showcheckmark", Boolean.TRUE);
    action.addActionListener(ActionListeners.of(ActionEvents.forEventWithData(textListener, AlignmentActions.ALIGN, alignment)));
    action.addEnabledFilter(editFilter);
    // The registration hears every editor event together with this alignment, which is how the
    // tick follows the caret.
    register(new ActionRegistration(action, alignment));
    return ActionWrapper.createActionItem(action);
  }

  /** The indent (true) or outdent item, enabled while the catalog reports it possible. */
  protected final Action2 createIndentItem(final boolean indent) {
    // Icons follow the message locale, not the component; an Arabic locale gets the right-to-left
    // ones.
    final boolean leftToRight = ComponentOrientation.getOrientation(Messages.getLocale()).isLeftToRight();
    final Icon icon = indent ? (leftToRight ? EditorIcons.getIndentLtrIcon() : EditorIcons.getIndentRtlIcon())
        : (leftToRight ? EditorIcons.getOutdentLtrIcon() : EditorIcons.getOutdentRtlIcon());
    final LorvoriaAction action = new LorvoriaAction(Messages.getMessage(indent ? 1709 : 1710), icon);
    action.addActionListener(ActionListeners.of(ActionEvents.forEvent(textListener,
        indent ? IndentAction.INDENT : IndentAction.OUTDENT)));
    // Indent starts enabled and outdent disabled until the first state event.
    final GenericEnabledFilter possible = new GenericEnabledFilter(
        indent ? IndentAction.INDENT_STATE : IndentAction.OUTDENT_STATE, "true", "false", indent);
    // Without this, the filter never hears the state events and never changes.
    addListener(possible);
    action.addEnabledFilter(editFilter);
    action.addEnabledFilter(possible);
    return ActionWrapper.createActionItem(action);
  }

  private static MenuEntry entry(final Action2 item) {
    return MenuEntry.create(item, Collections.<List<Action2>>emptyList());
  }
}
