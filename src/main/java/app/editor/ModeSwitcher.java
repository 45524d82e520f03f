package app.editor;

import com.lorvoria.editlive.mode.EditorMode;

/** Asks the editor to show a view: event 29 for the design view, 30 for the code view. */
public final class ModeSwitcher {

  private ModeSwitcher() {
  }

  public static void switchMode(final EditorMode mode, final EditorEventSource broadcaster) {
    // Any mode other than CODE asks for the design view, event 29.
    broadcaster.broadcastSimpleEvent(mode == EditorMode.CODE ? 30 : 29);
  }
}
