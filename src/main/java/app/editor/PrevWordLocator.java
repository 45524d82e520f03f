/*
 * Finds the start of the previous word by calling Swing's Utilities.getPrevWordInParagraph. The
 * method is resolved reflectively when the class loads, and isAvailable reports whether it was
 * found.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Method;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public final class PrevWordLocator
    implements WordLocator
{
    private static final Log log = LogFactory.getLog(PrevWordLocator.class);
    private static final Method getPrevWordMethod = Reflection.findMethod(javax.swing.text.Utilities.class, "getPrevWordInParagraph", new Class[] {
        javax.swing.text.JTextComponent.class, javax.swing.text.Element.class, Integer.TYPE
    });

    public PrevWordLocator()
    {
    }

    @Override
    public final boolean isAvailable()
    {
        return getPrevWordMethod != null;
    }

    @Override
    public final Integer locateWord(JTextComponent textComponent, Element textElement, int position)
    {
        try
        {
            int offset = ((Integer)getPrevWordMethod.invoke(null, new Object[] {
                textComponent, textElement, Integer.valueOf(position - 1)
            })).intValue();
            return Integer.valueOf(offset == -1 ? textElement.getStartOffset() : offset);
        }
        catch(Exception exception)
        {
            log.debug("Could not invoke getPrevWordInParagraph.", exception);
            return Integer.valueOf(position);
        }
    }

}
