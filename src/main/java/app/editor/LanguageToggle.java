/*
 * An attribute toggle for one fixed language and text direction. isActive reads the set's own lang
 * value. apply writes lang and dir both directly and inside a separate set stored under the span
 * tag, and remove clears both places.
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

final class LanguageToggle extends AttributeToggle {

    private NonEmptyString language;

    private TextDirection direction;

    LanguageToggle(NonEmptyString language, TextDirection dir) {
        this.language = language;
        this.direction = dir;
    }

    @Override
    protected final boolean isActive(AttributeSet attributes) {
        // An absent lang, or one that fails NonEmptyString parsing, yields false. A parsed value
        // is mapped through Fallback.orDefault(language).
        return LanguageActions
        .getAttributeValue(attributes, HTML.Attribute.LANG)
        .flatMap(NonEmptyString.parser)
        .map(Fallback.orDefault(language))
        .orElseValue(false);
    }

    @Override
    protected final void apply(MutableAttributeSet mutableAttributes) {

            // A fresh set carries the same lang and dir values and is stored under HTML.Tag.SPAN,
            // so they appear both at the top level and in the span entry.
            MutableAttributeSet set;
            (set=
                new MapAttributeSet()
            ).addAttribute(
                HTML.Attribute.LANG, 
                 language.toString()
            );
            set.addAttribute(
                HTML.Attribute.DIR, 
                direction.value
            );
            mutableAttributes.addAttribute(
                HTML 
                    .Attribute.LANG, 
                language.toString()
            );
            mutableAttributes.addAttribute(
                HTML.Attribute.DIR, 
                direction.value
            );
            mutableAttributes.addAttribute(
                HTML.Tag.SPAN, 
                set
            );
        
    }

    @Override
    protected final void remove(MutableAttributeSet mutableAttributes) {
        mutableAttributes.removeAttribute(HTML.Attribute.LANG);
        mutableAttributes.removeAttribute(HTML.Attribute.DIR);

        // The span entry's lang and dir are cleared only when it holds a MutableAttributeSet; the
        // span entry itself stays in place.
        final var attributeSet = mutableAttributes.getAttribute(HTML.Tag.SPAN);

        if (attributeSet instanceof MutableAttributeSet) {
            final var mutableAttributeSet = (MutableAttributeSet) attributeSet;
            mutableAttributeSet.removeAttribute(HTML.Attribute.LANG);
            mutableAttributeSet.removeAttribute(HTML.Attribute.DIR);
        }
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
