/*
 * Supplies the Edit menu's undo, redo, cut, copy, paste, paste special, select all and find
 * actions. Each action is a Producer that builds a fresh ActionBuilder on demand. The builder
 * carries the label, icon, mnemonic, shortcut, enabling filters and the command it dispatches. The
 * constructor gathers the producers into a table keyed by menu name, and forMenu passes that table
 * to the inherited lookup. The builders read filters, listeners and the modifier mask held by the
 * superclass.
 */
package app.editor;

import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerCore;
import com.lorvoria.editlive.java2.editor.actionhandler.CommandDispatch;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilters;

import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Map;

import javax.swing.KeyStroke;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public final class EditActions extends MenuActionHandler {

  /**
   * Filled once in the constructor, after the producer fields below have been initialised, so no
   * value in it can be null.
   */
  private final Map<String, Producer<ActionBuilder>> actionsByName;
  
  private final Producer<ActionBuilder> findAction = new Producer<ActionBuilder>() {
      @Override
      public ActionBuilder get() {
          // Find, undo and redo dispatch through eventListener, while select all and the clipboard
          // actions dispatch through textListener.
          return ActionBuilder.of(Messages.get(70), EditorIcons.getFindIcon())
              .withMnemonic('F')
              .withAccelerator('F', selectionCount)
              .onAction(CommandDispatch.command(eventListener, 77));
      }
  };
  private final Producer<ActionBuilder> selectAllAction = new Producer<ActionBuilder>() {
      @Override
      public ActionBuilder get() {
          return ActionBuilder.ofText(Messages.get(223))
              .withMnemonic('L')
              .withAccelerator('A', selectionCount)
              .onAction(CommandDispatch.command(textListener, 34))
              .asEditCommand();
      }
  };
  
  private final Producer<ActionBuilder> pasteSpecialAction = new Producer<ActionBuilder>() {
      @Override
      public ActionBuilder get() {
          return ActionBuilder.ofText(Messages.get(1158))
              .withMnemonic('S')
              .withFilters(pasteSpecialFilter, documentFilter, selectionFilter)
              .onAction(CommandDispatch.command(textListener, 252));
      }
  };
  
  private final Producer<ActionBuilder> pasteAction = new Producer<ActionBuilder>() {
      @Override
      public ActionBuilder get() {
          // Paste is enabled when documentFilter fails or selectionFilter passes. With
          // documentFilter false, paste stays enabled whatever selectionFilter reports.
          return ActionBuilder.of(Messages.get(206), EditorIcons.getPasteIcon())
              .withMnemonic('P')
              .withAccelerator('V', selectionCount)
                .asEditCommand()
              // In the code view too, where the design pane's media selection is no matter.
              .withFilters(EnabledFilters.anyOf(Arrays.asList(EnabledFilters.not(documentFilter), selectionFilter)))
              .onAction(CommandDispatch.command(textListener, 33));
      }
  };
  
  private final Producer<ActionBuilder> copyAction = new Producer<ActionBuilder>() {
      @Override
      public ActionBuilder get() {
          // Copy depends on textFilter alone, unlike cut, which has a second route through
          // readOnlyFilter.
          return ActionBuilder.of(Messages.get(48), EditorIcons.getCopyIcon())
              .withMnemonic('C')
              .withAccelerator('C', selectionCount)
                .asEditCommand()
              .withFilters(textFilter)
              .onAction(CommandDispatch.command(textListener, 32));
      }
  };
  private final Producer<ActionBuilder> cutAction = new Producer<ActionBuilder>() {
      @Override
      public ActionBuilder get() {
          // Cut is enabled when readOnlyFilter passes, or when textFilter and clipboardFilter both
          // pass. With readOnlyFilter and clipboardFilter both false it stays disabled even if
          // textFilter passes.
          return ActionBuilder.of(Messages.get(50), EditorIcons.getCutIcon())
              .withMnemonic('T')
              .withAccelerator('X', selectionCount)
                .asEditCommand()
              .withFilters(EnabledFilters.anyOf(
                  Arrays.asList(readOnlyFilter, EnabledFilters.allOf(textFilter, clipboardFilter))
              ))
              .onAction(CommandDispatch.command(textListener, 31));
      }
  };

  private final Producer<ActionBuilder> redoAction = new Producer<ActionBuilder>() {
      @Override
      public ActionBuilder get() {
          // On macOS redo is Z plus Shift, added to the selectionCount modifiers, so it pairs with
          // undo's Z. Elsewhere it is Y with the same modifiers and no Shift.
          final boolean isMac = PlatformInfo.isMacOs(context);
          KeyStroke acceleratorKey = (isMac) ? 
                  KeyStroke.getKeyStroke('Z', InputEvent.SHIFT_DOWN_MASK | selectionCount)
                  :
                  KeyStroke.getKeyStroke('Y', selectionCount);
          
          // Each call to get creates a new filter and registers it through addListener, so every
          // builder produced gets its own filter fed by listener updates. Calling get again
          // registers one more listener.
          final GenericEnabledFilter filter = new GenericEnabledFilter(0, "true", "false", false);
          addListener(filter);

          return ActionBuilder.of(Messages.get(211), EditorIcons.getRedoIcon())
              .withMnemonic('R')
              .withKeyStroke(acceleratorKey)
              .withFilters(filter)
              .onAction(CommandDispatch.command(eventListener, 2));
      }
  };

  private final Producer<ActionBuilder> undoAction = new Producer<ActionBuilder>() {
      @Override
      public ActionBuilder get() {
          // Built the same way as redo's filter, and differs from it only in the first constructor
          // argument.
          final GenericEnabledFilter filter = new GenericEnabledFilter(1, "true", "false", false);
          addListener(filter);

          return ActionBuilder.of(Messages.get(250), EditorIcons.getUndoIcon())
              .withMnemonic('U')
              .withAccelerator('Z', selectionCount)
              .withFilters(filter)
              .onAction(CommandDispatch.command(eventListener, 3));
      }
  };

    /**
     * Java runs the producer field initialisers after super returns and before this body, so the
     * producers exist when the map is built.
     */
    public EditActions(ActionHandlerCore actionHandler, Editor editor) {
        super(actionHandler, editor);
        actionsByName = Maps.toMap(Arrays.asList(
          NamedEntry.of("undo", undoAction),
          NamedEntry.of("redo", redoAction),
          NamedEntry.of("cut", cutAction),
          NamedEntry.of("copy", copyAction),
          NamedEntry.of("paste", pasteAction),
          NamedEntry.of("pastespecial", pasteSpecialAction),
          NamedEntry.of("selectall", selectAllAction),
          NamedEntry.of("find", findAction)
         ));
    }

  /**
   * Lookup of a name, including a name missing from the table, is handled by the inherited forMenu
   * helper.
   */
  @Override
  public final Maybe<Action2> forMenu(String name) {
      return forMenu(actionsByName, name);
  }

}
