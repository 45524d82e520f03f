package com.lorvoria.editlive.view;

import app.editor.EditorLayout;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextPane;

/**
 * Base of the editor's text pane: its mouse listeners in order, with room to put one first, for a
 * subclass that dispatches mouse events itself; the pane is also the layout of its views.
 */
public abstract class LorvoriaEditorPane extends JTextPane implements EditorLayout {

    public final List<MouseListener> getMouseListenerList() {
        // This is a copy, so adding to or removing from the list changes no listener on the pane.
        return new ArrayList<MouseListener>(Arrays.asList(getMouseListeners()));
    }

    public final List<MouseMotionListener> getMouseMotionListenerList() {
        return new ArrayList<MouseMotionListener>(Arrays.asList(getMouseMotionListeners()));
    }

    /**
     * The listener hears each mouse event before the listeners already added.
     */
    public final void addMouseListenerAtStart(final MouseListener listener) {
        // The current listeners are read first, because removing them all empties the pane.
        // Re-adding them after the new one puts the new one first in firing order.
        final MouseListener[] others = getMouseListeners();
        removeAllMouseListeners();
        addMouseListener(listener);
        for (final MouseListener other : others) {
            addMouseListener(other);
        }
    }

    /**
     * Same rule as for mouse listeners: the new listener hears each motion event before the rest.
     */
    public final void addMouseMotionListenerAtStart(final MouseMotionListener listener) {
        final MouseMotionListener[] others = getMouseMotionListeners();
        removeAllMouseMotionListeners();
        addMouseMotionListener(listener);
        for (final MouseMotionListener other : others) {
            addMouseMotionListener(other);
        }
    }

    public final void removeAllMouseListeners() {
        // getMouseListeners returns a fresh array, so removing listeners while looping over it is
        // allowed.
        for (final MouseListener listener : getMouseListeners()) {
            removeMouseListener(listener);
        }
    }

    public final void removeAllMouseMotionListeners() {
        for (final MouseMotionListener listener : getMouseMotionListeners()) {
            removeMouseMotionListener(listener);
        }
    }
}
