/*
 * Optional capability that computes a new caret offset from a position within a text element.
 */
package app.editor;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public interface WordLocator
    extends FeatureSupport
{

    public abstract Integer locateWord(JTextComponent textComponent, Element textElement, int position);
}
