/*
 * Paints a section view with an optional icon on top, chosen from the element's embed attribute
 * each time attributes are applied. It shows a hand cursor, and a click fires an event for the
 * enclosing embed element, with a separate broadcast on a double click.
 */
package app.editor;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.text.Element;

public final class EmbedView extends SectionView implements CursorProvider, AnnotationMouseListener
{
    private final EditorEventSource _dispatcher;
    private Optional<Icon> _icon = Optional.empty();

    public EmbedView(Element elem, LoadMonitor loadMonitor, EditorEventSource dispatcher)
    {
        super(elem, loadMonitor);
        _dispatcher = dispatcher;
    }

    @Override
    public final void paint(Graphics g, Shape a)
    {
        super.paint(g, a);
        // The loop runs once when an icon is present and not at all when it is empty.
        for (final Icon icon : _icon)
        {
            GraphicsUtil.paintIconInShape(getContainer(), g, icon, a);
        }
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
    }

    @Override
    public final void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public final void mouseClicked(MouseEvent e)
    {
        final int clickCount = e.getClickCount();
        for (final Element element : ElementFinder.findEmbedAncestor(getElement()))
        {
            // Fires event 208 for each embed ancestor the finder yields, before the double-click
            // check, so a double click fires both.
            _dispatcher.fire(208, element);
        }
        if (clickCount == 2)
        {
            _dispatcher.broadcastSimpleEvent(355);
        }
        // Consuming the event marks it handled for listeners that check isConsumed.
        e.consume();
    }

    @Override
    public final void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public final void mouseExited(MouseEvent e)
    {
    }

    @Override
    public final void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();
        final Element elem = getElement();
        final Object attribute = elem.getAttributes().getAttribute("data-lorvoria-embed");
        // A missing attribute, or one that fails to parse or has no icon, leaves the icon empty.
        _icon = Optional.ofNullable((String) attribute).flatMap(EmbedSupport.parseEmbed).flatMap(EmbedSupport.embedIcon);
    }

    @Override
    public final Cursor getCursorForView()
    {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
}
