package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;

import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;

/**
 * View of an INPUT, SELECT or TEXTAREA: shows the control the HTML form view builds, painted as a
 * picture, so that clicks and keys stay with the editor and the form is never submitted.
 */
public class FormControlView extends FormView {
    private Component control;
    private CellRendererPane rendererPane;

    public FormControlView(final Element elem) {
        super(elem);
    }

    /**
     * Keeps the control for painting; no live component is added to the editor. The form view
     * makes none for a plain button, which shows as a button labelled with its value.
     */
    @Override
    protected Component createComponent() {
        // The built control is kept only for painting. Returning null means no live component is
        // placed in the editor.
        control = super.createComponent();
        final AttributeSet attributes = getElement().getAttributes();
        if (control == null && "button".equalsIgnoreCase(String.valueOf(attributes.getAttribute(HTML.Attribute.TYPE)))) {
            final Object value = attributes.getAttribute(HTML.Attribute.VALUE);
            // A button with no value gets an empty label.
            control = new JButton(value == null ? "" : value.toString());
        }
        return null;
    }

    @Override
    public void setParent(final View parent) {
        // When the view leaves the tree, the renderer pane is taken out of its host container.
        if (parent == null && rendererPane != null && rendererPane.getParent() != null) {
            rendererPane.getParent().remove(rendererPane);
        }
        super.setParent(parent);
    }

    /** Editing a page does not submit its forms. */
    @Override
    public void actionPerformed(final ActionEvent evt) {
    }

    @Override
    public float getPreferredSpan(final int axis) {
        // The view takes the control's preferred size. With no control it takes no room, and with
        // min and max equal to preferred it never stretches.
        return control == null ? 0 : axis == X_AXIS ? control.getPreferredSize().width : control.getPreferredSize().height;
    }

    @Override
    public float getMinimumSpan(final int axis) {
        return getPreferredSpan(axis);
    }

    @Override
    public float getMaximumSpan(final int axis) {
        return getPreferredSpan(axis);
    }

    /** The bottom of the control sits on the baseline of the line. */
    @Override
    public float getAlignment(final int axis) {
        // Across the line, the control is centred.
        return axis == Y_AXIS ? 1f : 0.5f;
    }

    @Override
    public void paint(final Graphics g, final Shape a) {
        final Container host = getContainer();
        if (control == null || host == null) {
            return;
        }
        // One renderer pane is made when first needed. It is added to the host again whenever the
        // host differs.
        if (rendererPane == null) {
            rendererPane = new CellRendererPane();
        }
        if (rendererPane.getParent() != host) {
            host.add(rendererPane);
        }
        final Rectangle r = a.getBounds();
        // The control is in no laid-out hierarchy, so it is sized and laid out by hand before each
        // paint.
        control.setBounds(r.x, r.y, r.width, r.height);
        layOut(control);
        // The pane is not validated, because the layout was just done by hand.
        rendererPane.paintComponent(g, control, host, r.x, r.y, r.width, r.height, false);
    }

    private static void layOut(final Component c) {
        // A parent is laid out before its children, since the parent's layout sets their bounds.
        if (c instanceof Container) {
            ((Container) c).doLayout();
            for (final Component child : ((Container) c).getComponents()) {
                layOut(child);
            }
        }
    }
}
