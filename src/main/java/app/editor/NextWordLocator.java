/*
 * Finds the start of the next word for a caret by calling Swing's
 * Utilities.getNextWordInParagraph. The method is looked up reflectively when the class loads, and
 * isAvailable reports whether it was found.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Method;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public final class NextWordLocator
    implements WordLocator
{
    private static final Log log = LogFactory.getLog(NextWordLocator.class);
    private static final Method getNextWordMethod = Reflection.findMethod(javax.swing.text.Utilities.class, "getNextWordInParagraph", new Class[] {
        javax.swing.text.JTextComponent.class, javax.swing.text.Element.class, Integer.TYPE, Boolean.TYPE
    });

    public NextWordLocator()
    {
    }

    @Override
    public final boolean isAvailable()
    {
        return getNextWordMethod != null;
    }

    @Override
    public final Integer locateWord(JTextComponent textComponent, Element textElement, int position)
    {
        try
        {
            int offset = ((Integer)getNextWordMethod.invoke(null, new Object[] {
                textComponent, textElement, Integer.valueOf(position + 1), Boolean.valueOf(false)
            })).intValue();
            return Integer.valueOf(offset == -1 ? textElement.getEndOffset() - 1 : offset);
        }
        catch(Exception exception)
        {
            if(exception.getCause() instanceof BadLocationException)
                log.debug("Not deleting next word, no more words available");
            else
                log.debug("Could not invoke getNextWordInParagraph.", exception);
            return Integer.valueOf(position);
        }
    }

}
