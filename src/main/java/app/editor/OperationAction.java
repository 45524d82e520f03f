package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.Arrays;
import java.util.Collection;

/**
 * Reports the tracked changes of the operation manager: whether one lies at the caret or in the
 * selection (event 373), and whether changes are being tracked (382), each "true" or "false".
 */
public final class OperationAction implements Action3 {
  /**
   * The numbers are the event ids the events carry.
   */
  public static final int TRACKED_CHANGE = 373;
  public static final int TRACKING = 382;

  private final OperationManager operations;

  public OperationAction(final OperationManager operations) {
    this.operations = operations;
  }

  @Override
  public Collection<TextEvent> events(final EditorPane pane) {
    // With an empty selection, start equals end, so this asks about the caret position.
    final boolean atCaret = !operations.getOperationsToRenderInRange(pane.getSelectionStart(), pane.getSelectionEnd()).isEmpty();
    // Both events always come together, each carrying "true" or "false".
    return Arrays.asList(EventFactory.create(TRACKED_CHANGE, String.valueOf(atCaret)),
        EventFactory.create(TRACKING, String.valueOf(operations.isTrackingChanges())));
  }

  /**
   * Nothing is held, so there is nothing to finish.
   */
  @Override
  public void finish() {
  }
}
