package com.lorvoria.editlive.common;

/** Told when the editor has crashed, so the host can offer its way out. */
public interface CrashListener {
  /**
   * EditorApplet answers by calling the page functions its settings name.
   */
  void crashed();
}
