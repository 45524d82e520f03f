/*
 * Builds the tracked-changes menu entries by name, and their listeners all work on the current
 * pane's OperationManager; any other name gets an empty Maybe. The atChange filter is shared
 * state: the constructor registers it as a listener, the single accept and reject items are gated
 * by it, and settle sets it again after each accept or reject. The toggle broadcasts the new
 * tracking state as an OperationAction.TRACKING event, which the listener bound in forMenu reads
 * to set the item's check mark.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerSupport;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.lists.Maybe;
import com.lorvoria.editlive.java2.editor.operation.Change;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;

/**
 * The tracked changes items: "trackchanges" turns tracking on and off, "acceptchange" and
 * "rejectchange" settle the changes at the caret or in the selection, "acceptallchanges" and
 * "rejectallchanges" all of them, "nextchange" and "previouschange" move the caret to a change.
 */
public final class TrackChangesMenu extends MenuModule {
  private static final Log log = LogFactory.getLog(TrackChangesMenu.class);

  private final GenericEnabledFilter atChange = new GenericEnabledFilter(OperationAction.TRACKED_CHANGE, "true", "false", false);

  public TrackChangesMenu(final ActionHandlerSupport actionHandler, final MenuContext context) {
    super(actionHandler, context);
    addListener(atChange);
  }

  @Override
  public Maybe<MenuEntry> forMenu(final String name) {
    if ("trackchanges".equals(name)) {
      final LorvoriaAction item = MenuItemBuilder.withListener(Messages.getMessage(1524),
          EditorIcons.getEnableDisableTrackChangesIcon(), toggle).selectable(TriState.TRUE).toggle()
          .filter(actionHandler.menuFilter).build();
      // The starting check mark comes from the config; after that the TRACKING listener keeps the
      // item in step with the state carried by each such event.
      item.setSelected(actionHandler.getEditor().getConfig().isTrackChanges());
      bindListener(OperationAction.TRACKING, new Consumer<TextEvent>() {
        @Override
        public void consume(final TextEvent event) {
          item.setSelected("true".equals(event.getExtraString()));
        }
      });
      return item(item);
    } else if ("acceptchange".equals(name)) {
      return item(2401, EditorIcons.getAcceptChangeIcon(), settle(true, false), atChange);
    } else if ("rejectchange".equals(name)) {
      return item(2402, EditorIcons.getRejectChangeIcon(), settle(false, false), atChange);
    } else if ("acceptallchanges".equals(name)) {
      // The all-changes items pass the menu filter in both filter slots, so unlike the
      // single-change items they are not tied to what lies at the caret.
      return item(2403, null, settle(true, true), actionHandler.menuFilter);
    } else if ("rejectallchanges".equals(name)) {
      return item(2404, null, settle(false, true), actionHandler.menuFilter);
    } else if ("nextchange".equals(name)) {
      return item(2405, EditorIcons.getNextChangeIcon(), move(true), actionHandler.menuFilter);
    } else if ("previouschange".equals(name)) {
      return item(2406, EditorIcons.getPreviousChangeIcon(), move(false), actionHandler.menuFilter);
    }
    return Maybe.empty();
  }

  private Maybe<MenuEntry> item(final int message, final Icon icon, final Consumer<ActionEvent> listener,
      final EnabledFilter filter) {
    return item(MenuItemBuilder.withListener(Messages.getMessage(message), icon, listener)
        .filters(actionHandler.menuFilter, filter).build());
  }

  private static Maybe<MenuEntry> item(final LorvoriaAction action) {
    return Maybe.of(MenuEntries.forAction(action));
  }

  private EditorPane pane() {
    return actionHandler.getEditor().getDocument();
  }

  private OperationManager operations() {
    return pane().getDocumentModifier().getOperationManager();
  }

  /**
   * Flips tracking, then broadcasts the state read back from the manager, so the event carries the
   * value the manager now holds.
   */
  private final Consumer<ActionEvent> toggle = new Consumer<ActionEvent>() {
    @Override
    public void consume(final ActionEvent event) {
      final OperationManager operations = operations();
      operations.setTrackingChanges(!operations.isTrackingChanges());
      actionHandler.getEditor().eventBroadcaster.broadcastEvent(
          EventFactory.create(OperationAction.TRACKING, String.valueOf(operations.isTrackingChanges())));
    }
  };

  /** Accepts or rejects the changes at the caret or in the selection, or all of them. */
  private Consumer<ActionEvent> settle(final boolean accept, final boolean all) {
    return new Consumer<ActionEvent>() {
      @Override
      public void consume(final ActionEvent event) {
        final EditorPane pane = pane();
        final OperationManager operations = operations();
        // The operations are copied into a new list, so the loop walks a snapshot even if accept
        // or reject alter the manager's own collection.
        final Collection<Operation> changes = new ArrayList<Operation>(all ? operations.getOperations()
            : operations.getOperationsToRenderInRange(pane.getSelectionStart(), pane.getSelectionEnd()));
        // A BadLocationException ends the loop at the failing change; changes settled before it
        // stay settled, and only an error is logged.
        try {
          for (final Operation change : changes) {
            if (accept) {
              operations.accept((Change) change, (EditDocument) pane.getDocument());
            } else {
              operations.reject((Change) change, (EditDocument) pane.getDocument());
            }
          }
        } catch (final BadLocationException e) {
          log.error("Unable to " + (accept ? "accept" : "reject") + " the tracked changes", e);
        }
        // Recomputed after the loop, so the single accept and reject items are disabled once no
        // change remains in the selection.
        atChange.setEnabled(!operations.getOperationsToRenderInRange(pane.getSelectionStart(), pane.getSelectionEnd()).isEmpty());
        pane.repaint();
      }
    };
  }

  /** Puts the caret at the start of the next (or previous) change, from the caret on. */
  private Consumer<ActionEvent> move(final boolean forward) {
    return new Consumer<ActionEvent>() {
      @Override
      public void consume(final ActionEvent event) {
        final EditorPane pane = pane();
        final int caret = pane.getCaretPosition();
        int target = -1;
        for (final Operation change : operations().getOperations()) {
          final int start = change.getStartAffectedRange();
          // Forward keeps the smallest start after the caret, and backward keeps the largest start
          // before it, with target beginning at -1. For example, with the caret at 10 and starts
          // 4, 8, 15 and 20, forward gives 15 and backward gives 8. A change starting exactly at
          // the caret is skipped in both directions, so repeated use moves on.
          if (forward ? start > caret && (target < 0 || start < target) : start < caret && start > target) {
            target = start;
          }
        }
        // A target of -1 means no change lies in that direction, and the caret stays put. Math.min
        // keeps a start beyond the document's length inside the document.
        if (target >= 0) {
          pane.setCaretPosition(Math.min(target, pane.getDocument().getLength()));
          // Focus returns to the pane, so the moved caret is shown and keystrokes go there after
          // the menu click.
          pane.requestFocusInWindow();
        }
      }
    };
  }
}
