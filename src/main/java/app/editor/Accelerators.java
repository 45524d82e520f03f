package app.editor;

import com.lorvoria.editlive.java2.editor.KeyboardSettings;

import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/** Fits the accelerators of menu and toolbar items to the platform's shortcut key. */
public final class Accelerators {
  private Accelerators() {
  }

  /**
   * The keystroke with Ctrl swapped for the platform's shortcut modifier (Command on a Mac); null
   * stays null.
   */
  public static KeyStroke resolve(final KeyStroke keyStroke, final JComponent component, final Editor editor) {
    if (keyStroke == null) {
      return null;
    }
    final int shortcut = KeyboardSettings.forEditor(editor).shortcutMask;
    final int modifiers = keyStroke.getModifiers();
    // The stroke is returned as it is when the platform shortcut is already Ctrl, or when the
    // stroke has no Ctrl.
    if (shortcut == InputEvent.CTRL_DOWN_MASK || (modifiers & InputEvent.CTRL_DOWN_MASK) == 0) {
      return keyStroke;
    }
    // Both the extended and the old Ctrl bits are cleared, or Ctrl would stay in the stroke. Other
    // modifiers stay. On a Mac, Ctrl+Shift+Z becomes Command+Shift+Z.
    final int swapped = (modifiers & ~(InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK)) | shortcut;
    // Key code 0 marks a typed-character stroke, so it is rebuilt from its character.
    return keyStroke.getKeyCode() == 0
        ? KeyStroke.getKeyStroke(Character.valueOf(keyStroke.getKeyChar()), swapped)
        : KeyStroke.getKeyStroke(keyStroke.getKeyCode(), swapped, keyStroke.isOnKeyRelease());
  }
}
