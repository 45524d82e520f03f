/*
 * Tests whether an attribute is named src or type, ignoring case, against the Swing HTML attribute
 * names.
 */
package app.editor;

import javax.swing.text.html.HTML;

final class SrcTypeAttributeFilter implements Function<Attribute, Boolean> {

    @Override
    public Boolean apply(Attribute attribute) {
        return attribute.name.equalsIgnoreCase(HTML.Attribute.SRC.toString())
                || attribute.name.equalsIgnoreCase(HTML.Attribute.TYPE.toString());
    }
}
