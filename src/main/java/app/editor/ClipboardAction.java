package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.awt.HeadlessException;
import java.util.Arrays;
import java.util.Collection;

/**
 * Reports what the clipboard commands can do: whether text is selected (event 378), whether the
 * system clipboard can be reached (379; a sandbox or a headless system may deny it) and whether it
 * holds text to paste (380), each "true" or "false"; and the selection once more as 9 (text
 * selected) or 10 (none), which the commenting plug-in's filter follows.
 */
public final class ClipboardAction implements Action3 {
  public static final int TEXT_SELECTED = 378;
  public static final int CLIPBOARD = 379;
  public static final int CAN_PASTE = 380;

  @Override
  public Collection<TextEvent> events(final EditorPane pane) {
    boolean reachable;
    boolean canPaste;
    try {
      // Called only to learn whether the clipboard can be reached; its result is unused.
      ClipboardUtil.getSystemClipboard();
      reachable = true;
      // Not asked when the clipboard cannot be reached, so canPaste is then always false.
      canPaste = ClipboardUtil.canPaste();
    } catch (SecurityException | HeadlessException | IllegalStateException e) {
      reachable = false;
      canPaste = false;
    }
    // Equal ends mean a bare caret; a selection made in either direction has unequal ends.
    final boolean selected = pane.getSelectionStart() != pane.getSelectionEnd();
    // The events go out in this order: 378, then 9 or 10, then 379 and 380.
    return Arrays.asList(
        EventFactory.create(TEXT_SELECTED, String.valueOf(selected)),
        EventFactory.create(selected ? 9 : 10, ""),
        EventFactory.create(CLIPBOARD, String.valueOf(reachable)),
        EventFactory.create(CAN_PASTE, String.valueOf(canPaste)));
  }

  @Override
  public void finish() {
  }
}
