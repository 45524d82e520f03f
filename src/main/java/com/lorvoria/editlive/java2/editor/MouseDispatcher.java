/*
 * Forwards mouse events from an editor pane to the annotation listener under the pointer.
 * findTarget asks the pane for the view at the event's point, collects the
 * AnnotationMouseListeners found there and picks one. Press, click, enter, exit and release events
 * go to that listener unchanged, and are dropped when none is found. Moves and drags instead
 * compare the listener under the pointer with the hovered field and send synthetic exit and enter
 * events when it changes.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.AnnotationMouseListener;
import app.editor.ShapeUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

public final class MouseDispatcher implements MouseListener, MouseMotionListener {

	/**
	 * The listener last sent an enter event by a move or drag; it is null when the pointer is over
	 * none.
	 */
	private AnnotationMouseListener hovered;
	private final app.editor.EditorPane hitTester;

	public MouseDispatcher(app.editor.EditorPane p) {
		this.hitTester = p;
	}

	private AnnotationMouseListener findTarget(MouseEvent e) {
		// Use the last listener found under the point.
		final List<?> vs = ShapeUtils.findAllOfType(hitTester.getViewAt(e.getPoint()), AnnotationMouseListener.class);
		if (vs.isEmpty()) {
			return null;
		} else {
			return (AnnotationMouseListener) vs.get(vs.size() - 1);
		}
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		final AnnotationMouseListener target = findTarget(e);
		if (target != null) {
			target.mousePressed(e);
		}
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		final AnnotationMouseListener target = findTarget(e);
		if (target != null) {
			target.mouseClicked(e);
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		final AnnotationMouseListener target = findTarget(e);
		if (target != null) {
			target.mouseEntered(e);
		}
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		final AnnotationMouseListener target = findTarget(e);
		if (target != null) {
			// Clearing hovered means the next move over any listener, even the same one, sends a
			// fresh enter.
			hovered = null;
			target.mouseExited(e);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		final AnnotationMouseListener target = findTarget(e);
		if (target != null) {
			target.mouseReleased(e);
		}
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		final AnnotationMouseListener newHovered = findTarget(e);
		// On a drag, an exit goes to the old listener only when the target changes, for example
		// when dragging from A onto B or onto empty space.
		if (hovered != null && newHovered != hovered) {
			// Synthetic events copy the original's time, modifiers, position, click count and
			// popup flag; the source must be a Component for the cast to succeed.
			hovered.mouseExited(new MouseEvent(((Component) e.getSource()), MouseEvent.MOUSE_EXITED,
					e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
		}
		hovered = newHovered;
		if (hovered != null) {
			// Unlike mouseMoved, this sends an enter on every drag event while a listener is under
			// the pointer, and the event id is MOUSE_DRAGGED, not MOUSE_ENTERED.
			hovered.mouseEntered(new MouseEvent(((Component) e.getSource()), MouseEvent.MOUSE_DRAGGED,
					e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
		}
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		final AnnotationMouseListener newHovered = findTarget(e);
		// Nothing is sent while the pointer stays over the same listener; moving from A to B gives
		// A an exit and then B an enter, in that order.
		if (newHovered != hovered) {
			if (hovered != null) {
				hovered.mouseExited(new MouseEvent(((Component) e.getSource()), MouseEvent.MOUSE_EXITED,
						e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
			}
			hovered = newHovered;
			if (hovered != null) {
				hovered.mouseEntered(new MouseEvent(((Component) e.getSource()), MouseEvent.MOUSE_ENTERED,
						e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
			}
		}

	}
}
