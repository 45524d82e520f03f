/*
 * Paints a block of list items and numbers them as it goes. paint resets the running number to the
 * list's start value, and each painted item child then gets a marker from the ListMarker built in
 * setPropertiesFromAttributes. Nested lists and comments get no marker here, and other wrappers
 * are searched for items. paintChild and paintChildren share the counter, so the numbers depend on
 * children being painted in order.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class ListView extends BlockView
{
    private static final Log _log = LogFactory.getLog(ListView.class);
    private ListMarker _marker;
    /**
     * Running number for the next item; it only has meaning during a paint pass.
     */
    private int _itemIndex = 1;
    private int _startValue = 1;

    public ListView(Element elem, LoadMonitor loadMonitor)
    {
        super(elem, View.Y_AXIS, loadMonitor);
    }

    @Override
    public void paint(Graphics g, Shape a)
    {
        _itemIndex = _startValue;
        super.paint(g, a);
    }

    @Override
    protected void paintChild(Graphics g, Rectangle alloc, int index)
    {
        super.paintChild(g, alloc, index);
        final View view = getView(index);
        final Element elem = view.getElement();
        final Object nameAtt = elem.getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (nameAtt == HTML.Tag.COMMENT)
        {
            /* Don't render comments. */
        }
        else if (nameAtt == HTML.Tag.LI)
        {
            // While the counter is still at its start, the item takes its number from its position
            // among its siblings, so the third child of a list starting at 1 is numbered 3 even
            // when it is the first item painted. Every sibling element counts, comments included.
            if (_itemIndex == _startValue)
            {
                final Element curElem = view.getElement();
                final Element parent = curElem.getParentElement();
                for (int i = 0; i < parent.getElementCount(); ++i)
                {
                    final Element el = parent.getElement(i);
                    if (curElem == el)
                    {
                        _itemIndex = i + _startValue;
                    }
                }
            }
            // An explicit value attribute overrides the count, and later items continue from it; a
            // value that is not an integer is ignored.
            if (elem.getAttributes().isDefined(HTML.Attribute.VALUE))
            {
                try
                {
                    _itemIndex = Integer.parseInt((String) elem.getAttributes().getAttribute(HTML.Attribute.VALUE));
                }
                catch (final NumberFormatException nfe)
                {
                    _log.debug("Failed to parse start LI value.");
                }
            }
            _marker.paintMarker(g, alloc, this, view, _itemIndex);
            ++_itemIndex;
        }
        else if (nameAtt == HTML.Tag.UL || nameAtt == HTML.Tag.OL)
        {
        }
        else
        {
            // Items wrapped in other elements are found by walking down into those elements.
            paintChildren(g, alloc, view);
        }
    }

    /**
     * Unlike paintChild, items found here always take the next running number, with no sibling
     * lookup and no value attribute.
     */
    private void paintChildren(Graphics g, Rectangle alloc, View view)
    {
        for (int i = 0; i < view.getViewCount(); ++i)
        {
            final View v = view.getView(i);
            final Object nameAtt = v.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute);
            if (nameAtt == HTML.Tag.COMMENT)
            {
                /* Don't render comments. */
            }
            else if (nameAtt == HTML.Tag.LI)
            {
                _marker.paintMarker(g, alloc, this, v, _itemIndex);
                ++_itemIndex;
            }
            else if (nameAtt == HTML.Tag.UL || nameAtt == HTML.Tag.OL)
            {
            }
            else
            {
                // Each level gets its own allocation, so markers line up with the nested item.
                final Shape childAlloc = view.getChildAllocation(i, alloc);
                paintChildren(g, childAlloc instanceof Rectangle ? (Rectangle) childAlloc : childAlloc.getBounds(), v);
            }
        }
    }

    @Override
    protected void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();
        final AttributeSet attr = getAttributes();
        // Markers go outside, on the left, unless the element runs right to left.
        final boolean outside = !TextDirection.isRightToLeft(getElement());
        final Element elem = getElement();
        final AttributeSet a = elem.getAttributes();
        final StyleSheet sheet = getStyleSheet();
        // The marker is rebuilt each time attributes are applied, so it follows style changes.
        _marker = new ListMarker(attr, sheet, outside);
        // The style sheet gives a list its indent on the left unless the whole pane runs right to
        // left; a right-to-left list in a left-to-right pane takes it on the right, for its markers.
        if (!outside && (getContainer() == null || !Orientation.isRightToLeft(getContainer())))
        {
            setInsets((short) getTopInset(), (short) getRightInset(), (short) getBottomInset(), (short) getLeftInset());
        }
        Object value = null;
        if (a.isDefined(HTML.Attribute.START))
        {
            value = a.getAttribute(HTML.Attribute.START);
        }
        // An unparsable start keeps the previous start value; with no start attribute, the value
        // resets to 1.
        if (value != null && value instanceof String)
        {
            try
            {
                _startValue = Integer.parseInt((String) value);
            }
            catch (final NumberFormatException nfe)
            {
                _log.debug("Failed to parse start LI value.");
            }
        }
        else
        {
            _startValue = 1;
        }
    }
}
