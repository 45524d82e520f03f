package app.editor;

import com.lorvoria.editlive.java2.editor.TrackChangesModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TabExpander;

/**
 * A TrackChangesPainter paints glyphs with tracked changes, delegating the
 * glyph painting itself to another painter.
 */
public final class TrackChangesPainter extends GlyphView.GlyphPainter
{    
    /**
     * Dashes are 3 pixels on and 3 off, starting at the beginning of the pattern; the miter limit
     * of 10 is the smallest BasicStroke accepts.
     */
    private static Stroke dashedStroke = new BasicStroke(  1,
                                                        BasicStroke.CAP_SQUARE,
                                                        BasicStroke.JOIN_MITER,
                                                        10,
                                                        new float[] {3,3},
                                                        0);
    /**
     * A plain 1 pixel line, used for the underline under inserted text.
     */
    private static Stroke solidStroke = new BasicStroke(  1);

    
    /**
     * Asked for the strike, underline and colour state of each document range.
     */
    private final TrackChangesModel model;
    /**
     * Does all measuring, hit testing and glyph drawing, so this class changes only colours and
     * decoration lines.
     */
    private final GlyphView.GlyphPainter delegate;

    public TrackChangesPainter(final TrackChangesModel model, final GlyphView.GlyphPainter delegate)
    {
        this.model = model;
        this.delegate = delegate;
    } // end TrackChangesPainter()

    
    /**
     * Equality and hash code both come from the delegate, so a wrapper compares equal to the
     * painter it wraps but not to another wrapper of the same painter.
     */
    public final boolean equals(final Object obj)
    {
        return delegate.equals(obj);
    } // end equals()


    public final float getAscent(final GlyphView view)
    {
        return delegate.getAscent(view);
    } // end getAscent()


    public final int getBoundedPosition(final GlyphView view, final int n, final float n0, final float n1)
    {
        return delegate.getBoundedPosition(view, n, n0, n1);
    } // end getBoundedPosition()


    public final float getDescent(final GlyphView view)
    {
        return delegate.getDescent(view);
    } // end getDescent()


    public final float getHeight(final GlyphView view)
    {
        return delegate.getHeight(view);
    } // end getHeight()


    public final int getNextVisualPositionFrom(final GlyphView view,
                                               final int n,
                                               final Position.Bias bias,
                                               final Shape shape,
                                               final int i,
                                               final Position.Bias[] biass)
        throws BadLocationException
    {
        return delegate.getNextVisualPositionFrom(view, n, bias, shape, i, biass);
    } // end getNextVisualPositionFrom()


    public final GlyphView.GlyphPainter getPainter(final GlyphView glyphView,
                                                   final int n,
                                                   final int n0)
    {
        // The same painter is used for every fragment of the view.
        return this;
    } // end getPainter()


    public final float getSpan(final GlyphView view,
                               final int n, final int n0,
                               final TabExpander tabExpander,
                               final float n1)
    {
        return delegate.getSpan(view, n, n0, tabExpander, n1);
    } // end getSpan()


    public final int hashCode()
    {
        return delegate.hashCode();
    } // end hashCode() 


    public final Shape modelToView(final GlyphView view,
                                   final int n,
                                   final Position.Bias bias,
                                   final Shape shape)
        throws BadLocationException
    {
        return delegate.modelToView(view, n, bias, shape);
    } // end modelToView()


    public final String toString()
    {
        return "TrackChangesGlyphPainter delegating to: " + delegate.toString();
    } // end toString()


    public final int viewToModel(final GlyphView view,
                                 final float n,
                                 final float n0,
                                 final Shape a,
                                 final Position.Bias[] biass)
    {
        return delegate.viewToModel(view, n, n0, a, biass);
    } // end viewToModel()








    /**
     * Splits [p0, p1) at the model's region boundaries and paints each piece with its own colour
     * and decoration, with x carried from one piece to the next. For boundaries {5, 9} in [2, 12]
     * the pieces are [2,5), [5,9) and [9,12).
     */
    public final void paint(final GlyphView vw, final Graphics g, final Shape a, int p0, final int p1)
    {
        Graphics2D gr;
        final Color origColor;
        int previousP0;
        float posX;
        
        origColor = g.getColor();

        // Call into the model to find where the regions are split in this range
        final int[] regions = model.getRangeBoundaries(p0, p1);
        
        previousP0 = p0;
        // The allocation starts at the view's first character, so a fragment that starts later
        // begins to the right by the width of the characters before it.
        if (p0 != vw.getStartOffset())
        {
            // The starting point of the view is not the current point
            // so we need to shift the start of the painted area to the right
            posX = a.getBounds().x + delegate.getSpan(vw, vw.getStartOffset(), p0, null, 0);
        } // end if
        else
        {
            // There is no need to shift the drawing point
            posX =  a.getBounds().x;
        } // end else

        // Now paint and colour each region in turn
        for (final int currentP0 : regions)
        {
            // Each piece must be painted onto a Graphics2D, because the underline changes the
            // stroke.
            gr = (Graphics2D) g;

            // Now paint this colour
            posX = paintSegment(vw, gr, a, origColor, previousP0, currentP0, posX);
            
            // Reset loop variables
            previousP0 = currentP0;
        } // end for
        
        // Paint the last segment
        gr = (Graphics2D) g;

        // Now paint this colour
        paintSegment(vw, gr, a, origColor, previousP0, p1, posX);

        // A segment can leave the change colour set; callers expect g to come back with the colour
        // it had on entry.
        if (g.getColor() != origColor)
        {
            // Restore the original colour
            g.setColor(origColor);
        } // end if
    } // end paint()

    /**
     * Paints [previousP0, currentP0) starting at posX and returns the x where it ends, which is
     * where the next segment starts.
     */
    private float paintSegment(final GlyphView vw, final Graphics2D g, final Shape a, final Color origColor, int previousP0, final int currentP0, float posX)
    {
        // Apply the necessary highlighting to the range and paint it
        // We need to know how long our phrase is so that we know where to start painting the underlines
        final float x0;
        final int x1;
        JTextComponent root;
        boolean selected;
        boolean com;
        boolean ins;
        boolean del;
        
        x0 = posX;
        // Measured before painting so that the lines can run from x0 to the end of the text.
        posX = x0 + delegate.getSpan(vw, previousP0, currentP0, null, x0);

        {
            // Use the offset of the last character, unless the range holds a single character
            int tmp;
            
            // The model is asked about [previousP0, currentP0 - 1]. When the segment holds two
            // characters, e.g. 4..6, that would be 4..4, so currentP0 is used instead.
            tmp = currentP0 - 1;
            if (tmp == previousP0)
            {
                tmp = currentP0;
            } // end if
            
            x1 = tmp;
        } // end block

        
        com = model.hasStrikeThrough(previousP0, x1);
        ins = model.isUnderlined(previousP0, x1);
        del = model.hasOperationOfKind(previousP0, x1);
        
        // Text in the selection colour is left as it is, so that it stays readable on the
        // selection highlight.
        selected = (root = ((JTextComponent) vw.getContainer())) != null
                   && origColor == root.getSelectedTextColor();
        
        if (!selected)
        {
            // If we are selected then don't change the color, the
            // highlight makes sure that we don't mess up
            applyColor(g, origColor, previousP0, x1);

            // Text that is only dash-underlined keeps the original colour
            if (del && !ins && !com)
            {
                // Cancels the change colour that applyColor just set.
                g.setColor(origColor);
            } // end if
        } // end if
        
        // The glyphs are drawn with whatever colour was chosen above.
        this.delegate.paint(vw, g, a, previousP0, currentP0);

        if (com || ins || del)
        {
            // Paint a strikethrough or an underline for the changed text
            final Rectangle allocation;
            int y;
            
            allocation = a.getBounds();
            // Baseline: the bottom of the allocation less the descent.
            y = allocation.y + allocation.height - (int) getDescent(vw);

            if (com)
            {
                // Put the strikethrough line in the center of the characters
                y -= (int) (getAscent(vw) * 0.3f);
                // Drawn in the current colour, 30% of the ascent above the baseline.
                g.drawLine((int) x0, y, (int) posX, y);                
            }
            else if (ins)
            {
                drawUnderline(g, x0, posX, y, solidStroke);
            }
            else
            {
                // The glyphs were drawn in the original colour, but the dashed line is drawn in
                // the change colour.
                applyColor(g, origColor, previousP0, x1);
                drawUnderline(g, x0, posX, y, dashedStroke);
            }
        } // end if
        
        return posX;
    } // end paintSegment()


    /**
     * Draws a horizontal line 3 pixels below y with the given stroke, then puts back the caller's
     * stroke.
     */
    private static void drawUnderline(final Graphics2D g,
                                      final float x0,
                                      final float x1,
                                      final int y,
                                      final Stroke stroke)
    {
        final Stroke s;

        s = g.getStroke();
        g.setStroke(stroke);
        g.drawLine((int) x0, y + 3, (int) x1, y + 3);
        g.setStroke(s);   
    } // end drawUnderline()

    /**
     * Apply the change colour of the given range to this Graphics instance,
     * falling back to the default colour.
     */
    private void applyColor(Graphics g,
                            Color defaultColor,
                            int p0, int p1)
    {
        Color c;
        
        // A null colour from the model means the range has no change colour, so the default is
        // used.
        c = this.model.getUserColor(p0, p1);
        if (c == null)
        {
            c = defaultColor;
        } // end if
        
        if (c != g.getColor())
        {
            g.setColor(c);
        } // end if
    } // end applyColor()
} // end class TrackChangesPainter
