/*
 * Binds Tab with the platform shortcut modifier to a focus-forward action and Tab with shortcut
 * plus Shift to a focus-backward action. For each binding it makes a BroadcastTextAction with
 * event id 339 and a boolean direction flag. It registers the action by name in the
 * ActionRegistry, then maps the keystroke to whatever the registry returns for that name.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.ComponentUtils;
import app.editor.EditorEventSource;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

public class FocusKeyBindings {
	public static void install(ActionRegistry actionRegistry, Keymap isListening, final EditorEventSource eventSourceWhichIsntUsedForListeners) {
		final int shortcut = ComponentUtils.modifierMask(KeyboardSettings.defaults);
		final int shiftMask = shortcut | InputEvent.SHIFT_MASK;
		bindFocusKey(actionRegistry, isListening, eventSourceWhichIsntUsedForListeners, shortcut, "transferFocusForwardsAction", true);
		bindFocusKey(actionRegistry, isListening, eventSourceWhichIsntUsedForListeners, shiftMask, "transferFocusBackwardsAction", false);
	}

	/**
	 * Despite its name, keyCode holds the modifier mask; the key is always VK_TAB.
	 */
	private static void bindFocusKey(ActionRegistry actionRegistry, Keymap isListening, EditorEventSource eventSourceWhichIsntUsedForListeners, int keyCode, String actionName, boolean hasExtraParameter) {
		final BroadcastTextAction focusAction = new BroadcastTextAction(eventSourceWhichIsntUsedForListeners, actionName, 339, Boolean.valueOf(hasExtraParameter));
		actionRegistry.register(actionName, focusAction);
		// The keymap gets the action looked up by name, so it binds whatever the registry holds
		// under that name after registration.
		isListening.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, keyCode), actionRegistry.lookup(actionName));
	}
}
