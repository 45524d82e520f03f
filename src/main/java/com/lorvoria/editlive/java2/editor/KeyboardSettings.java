package com.lorvoria.editlive.java2.editor;

import app.editor.Editor;
import app.editor.Platform;
import app.editor.PlatformDefaults;

import java.awt.event.InputEvent;

/** The keys of a platform's keyboard conventions. */
public final class KeyboardSettings {
  /** The settings of this machine. */
  public static final KeyboardSettings defaults = forEditor(PlatformDefaults.DEFAULT_INSTANCE);

  /** The modifier of menu shortcuts: Command on a Mac, Ctrl elsewhere. */
  public final int shortcutMask;

  private KeyboardSettings(final int shortcutMask) {
    this.shortcutMask = shortcutMask;
  }

  public static KeyboardSettings forEditor(final Editor editor) {
    // Platform.isMac is asked of the editor passed in, so defaults follows
    // PlatformDefaults.DEFAULT_INSTANCE; the values are the extended DOWN masks.
    return new KeyboardSettings(Platform.isMac(editor) ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK);
  }
}
