package app.editor;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * A MarginBoxView is a box view whose allocation is enlarged by its
 * margins.
 */
public final class MarginBoxView extends StyledBoxView
{
    public MarginBoxView(final Element element, final View lightweightView)
    {
        super(element, lightweightView);
    } // end MarginBoxView()


    /**
     * The supplied allocation grown outward by the margins on every side: (10,10,100,50) with
     * margins of 5 all round gives (5,5,110,60).
     */
    final Rectangle getMarginAllocation(final Shape outsideAlloc)
    {
        // the return value
        final Rectangle retVal;
        // the margins to add
        final ImmutableInsets margins = getMargins();

        // build the return value
        {
            // the supplied allocation
            final Rectangle suppliedAlloc = ShapeUtils.toRectangle(outsideAlloc);

            retVal = new Rectangle(suppliedAlloc.x - margins.left,
                                   suppliedAlloc.y - margins.top,
                                   suppliedAlloc.width + margins.left + margins.right,
                                   suppliedAlloc.height + margins.top + margins.bottom);
        } // end block

        return retVal;
    } // end getMarginAllocation()
} // end class MarginBoxView
