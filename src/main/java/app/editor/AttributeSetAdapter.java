/*
 * Exposes a view attribute set as a LiteralAttributeSet by looking each CSS attribute up through
 * resolveAttribute and returning it as a string.
 */
package app.editor;

import com.lorvoria.editlive.view.LiteralAttributeSet;

import javax.swing.text.html.CSS;

final class AttributeSetAdapter implements LiteralAttributeSet
{

    private ViewAttributeSet attributes;

    AttributeSetAdapter(final ViewAttributeSet attributeSet)
    {
        this.attributes = attributeSet;
    }

    @Override
    public final String getAttribute(final CSS.Attribute attribute)
    {
        final Object value = this.attributes.resolveAttribute(attribute);
        // A missing attribute stays null instead of becoming text.
        return value == null ? null : value.toString();
    }
}
