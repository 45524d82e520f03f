package app.editor;

import com.lorvoria.editlive.java2.editor.TrackChangesModel;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.GlyphView;

/**
 * HTML text run view that also paints the CSS background with the run's padding and background
 * image, the tracked changes of the style sheet, and the annotations registered for its tag.
 */
public class InlineTextView extends javax.swing.text.html.InlineView implements AnnotatableView {
    private BackgroundPainter background;
    private AnnotationSet annotations;

    public InlineTextView(final Element elem) {
        super(elem);
    }

    @Override
    public void setViewAnnotationManager(final AnnotationSet annotations) {
        this.annotations = annotations;
    }

    @Override
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // The painter is made on the first attribute read, then refreshed on every read.
        if (background == null) {
            background = new BackgroundPainter(this);
        }
        background.updateFromAttributes();
        if (annotations != null) {
            annotations.updateProperties(this);
        }
    }

    @Override
    public void paint(final Graphics g, final Shape a) {
        // Reads the attributes first if they changed, so the background is current.
        getFont();
        final GlyphView.GlyphPainter painter = getGlyphPainter();
        // The instanceof check keeps the painter from being wrapped twice.
        if (painter != null && !(painter instanceof TrackChangesPainter) && getStyleSheet() instanceof TrackChangesModel) {
            setGlyphPainter(new TrackChangesPainter((TrackChangesModel) getStyleSheet(), painter));
        }
        // The background goes first so the text is drawn over it, and annotations go last.
        if (background != null) {
            background.paint(g, a);
        }
        super.paint(g, a);
        if (annotations != null) {
            annotations.paint(g, a);
        }
    }

    @Override
    public String getToolTipText(final float x, final float y, final Shape allocation) {
        // An annotation's tooltip takes precedence over the inherited one.
        final String text = annotations == null ? null : annotations.getToolTipText(x, y, allocation.getBounds());
        return text != null ? text : super.getToolTipText(x, y, allocation);
    }
}
