/*
 * Lays out the document body no wider than the visible part of the scroll pane, while letting it
 * grow to any height and adding the editor's requested space above the content. Each minor-axis
 * layout finds the viewport that directly holds the editor pane, registers this view as its
 * component listener, and records the viewport's width. A width change in the viewport then
 * invalidates the layout, which runs this path again. The listener is removed when the pane leaves
 * the viewport or the view is detached.
 */
package app.editor;

import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.ref.WeakReference;

import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.SizeRequirements;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * The BODY view: lays its blocks out to the visible width of the scroll pane (not wider), grows
 * to any height, and keeps room above the content for the top inset the editor asks for.
 */
public final class ViewportBoxView extends BlockView implements ComponentListener {
    private final Supplier<Integer> insetProvider;
    /**
     * Held weakly, so this field alone does not keep a discarded viewport reachable.
     */
    private WeakReference<JViewport> viewport;
    /**
     * The viewport extent width seen at the last layout, compared on resize to skip changes that
     * keep the width.
     */
    private int visibleWidth = Integer.MAX_VALUE;

    /**
     * @param insetProvider extra space above the content, in pixels; null for none
     */
    public ViewportBoxView(final Element elem, final LoadMonitor loadMonitor, final Supplier<Integer> insetProvider) {
        super(elem, View.Y_AXIS, loadMonitor);
        this.insetProvider = insetProvider;
    }

    @Override
    protected short getTopInset() {
        // A null provider or a null value adds nothing; for example, an inherited inset of 4 plus
        // 20 gives 24. The sum is cast to short, so it wraps above 32767.
        final Integer extra = insetProvider == null ? null : insetProvider.get();
        return (short) (super.getTopInset() + (extra == null ? 0 : extra));
    }

    @Override
    protected SizeRequirements calculateMajorAxisRequirements(final int axis, final SizeRequirements r) {
        final SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);
        // No upper bound on the vertical span, so the body can grow to any height.
        req.maximum = Integer.MAX_VALUE;
        return req;
    }

    /** Listens to the viewport of the pane and narrows the layout to its visible width. */
    @Override
    protected void layoutMinorAxis(int targetSpan, final int axis, final int[] offsets, final int[] spans) {
        final Container container = getContainer();
        final JViewport current = viewport == null ? null : viewport.get();
        if (container instanceof JEditorPane && container.getParent() instanceof JViewport) {
            final JViewport port = (JViewport) container.getParent();
            // Re-registers only when the viewport changed, so the listener is never added twice to
            // the same viewport.
            if (current != port) {
                if (current != null) {
                    current.removeComponentListener(this);
                }
                port.addComponentListener(this);
                viewport = new WeakReference<JViewport>(port);
            }
            visibleWidth = port.getExtentSize().width;
            // A zero width before the viewport is shown leaves the span as offered. Width 600,
            // pane inset 2 and view inset 8 cap the span at 590.
            if (visibleWidth > 0) {
                targetSpan = Math.min(targetSpan, visibleWidth - container.getInsets().left - getLeftInset());
            }
        } else if (current != null) {
            current.removeComponentListener(this);
            viewport = null;
        }
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
    }

    @Override
    public void setParent(final View parent) {
        // Being detached from the view tree also stops resize callbacks into this view.
        if (parent == null && viewport != null) {
            final JViewport current = viewport.get();
            if (current != null) {
                current.removeComponentListener(this);
            }
            viewport = null;
        }
        super.setParent(parent);
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        // Height-only resizes keep the same width and are ignored.
        if (e.getSource() instanceof JViewport && visibleWidth != ((JViewport) e.getSource()).getExtentSize().width
                && getDocument() instanceof AbstractDocument) {
            final AbstractDocument document = (AbstractDocument) getDocument();
            // The document stays locked against changes while the layout is invalidated.
            document.readLock();
            try {
                // Marks the width invalid and tells the parents, so the next layout calls
                // layoutMinorAxis with the new width.
                layoutChanged(X_AXIS);
                preferenceChanged(null, true, true);
            } finally {
                document.readUnlock();
            }
        }
    }

    @Override
    public void componentMoved(final ComponentEvent e) {
    }

    @Override
    public void componentShown(final ComponentEvent e) {
    }

    @Override
    public void componentHidden(final ComponentEvent e) {
    }
}
