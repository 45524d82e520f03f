package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.mode.EditorMode;

import javax.swing.text.BadLocationException;

/**
 * Puts the HTML of event 82 with extra int 2 (a new table, image or embed) in place of the
 * selection, as one undo step. The event goes on to the other listeners (the commenting plugin
 * looks at it too).
 */
public final class HtmlInsertCommand implements EventListener {
  private static final Log log = LogFactory.getLog(HtmlInsertCommand.class);

  private final EditorPaneHandle editor;

  private HtmlInsertCommand(final EditorPaneHandle editor) {
    this.editor = editor;
  }

  public static EventListener createListener(final EditorPaneHandle editor) {
    return new HtmlInsertCommand(editor);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    // Any other event is ignored, and nothing here stops the event from reaching other listeners.
    if (event.getActionCommand() != 82 || event.getExtraInt() != 2 || event.getExtraString() == null
        || editor.getEditorMode() != EditorMode.DESIGN) {
      return;
    }
    final EditorPane pane = editor.getTextPane();
    final DocumentModifier modifier = editor.getDocumentModifier();
    // Removal and insertion run in one undoable effect, so a single undo restores the selection.
    editor.runUndoable(new SideEffect() {
      @Override
      public void runEffect() {
        // The selection is read when the effect runs, not when the event arrives.
        final int start = pane.getSelectionStart();
        final int end = pane.getSelectionEnd();
        try {
          // An empty selection removes nothing; the HTML goes in at the caret.
          if (end > start) {
            modifier.remove(start, end);
          }
          modifier.insertHtml(start, event.getExtraString());
        } catch (final BadLocationException e) {
          log.error("Unable to insert HTML at " + start, e);
        }
      }
    });
  }
}
