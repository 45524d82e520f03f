/*
 * An attribute toggle that can only remove a language. It counts as active when the set defines a
 * lang that parses as a NonEmptyString, so an empty lang counts as inactive. remove deletes lang
 * and dir, the related attributes are dir and lang, and it reports no events.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

final class LanguageRemove extends AttributeToggle {

    @Override
    protected final boolean isActive(AttributeSet attributes) {
        return LanguageActions
        .getAttributeValue(attributes, HTML.Attribute.LANG)
        .flatMap(NonEmptyString.parser)
        .isPresent();
    }

    @Override
    protected final void apply(MutableAttributeSet mutableAttributes) {

    }

    @Override
    protected final void remove(MutableAttributeSet mutableAttributes) {
        mutableAttributes.removeAttribute(HTML.Attribute.LANG);
        mutableAttributes.removeAttribute(HTML.Attribute.DIR);
    }

    @Override
    protected final List<?> getRelatedAttributes() {
        return Arrays.asList(
            HTML.Attribute.DIR, 
            HTML.Attribute.LANG
        );
    }

    @Override
    public final Collection<TextEvent> getEvents(EditorPane pane) {
        return Collections.emptyList();
    }

}
