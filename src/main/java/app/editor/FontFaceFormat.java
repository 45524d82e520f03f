package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/** Applies a font-family style to the selection. */
public final class FontFaceFormat extends StyleAction implements CaretValueReader
{
    /** Family to apply, or the first family found while matching. */
    private String fontFamily;

    /**
     * The no-arg constructor leaves the family null, so matching can record the first family it
     * meets.
     */
    public FontFaceFormat(String family) {
        this.fontFamily = family;
    }

    public FontFaceFormat() {
    }

    @Override
    public final boolean prepare(final EditorPane editor)
    {
        return isActiveAt( editor );
    }

    @Override
    public final String result() {
        return fontFamily;
    }

    /** Records the family found in the attributes if none is known yet; never matches. */
    @Override
    public final boolean matches( final AttributeSet attributes )
    {
        final Object family, attribute;
        // CSS font-family is checked before the face of a font tag. The first family seen wins,
        // since it is only set while null.
        if ((family = attributes.getAttribute(CSS.Attribute.FONT_FAMILY)) != null && fontFamily == null) {
            fontFamily = family.toString();
        }

        final AttributeSet font;
        if ((font = (AttributeSet) attributes.getAttribute(HTML.Tag.FONT)) != null) {
            if ((attribute = font.getAttribute(HTML.Attribute.FACE)) != null && fontFamily == null) {
                fontFamily = attribute.toString();
            }
        }

        // This always returns false. The method exists only to record a family.
        return false;
    }

    /** Combines an empty span with any existing one, then overrides any existing family in the span with the ones from the action itself. */
    @Override
    protected final void apply(final MutableAttributeSet mutableAttributeSet)
    {
        // Any existing span keeps its other attributes but loses its family. The span is re-added
        // below with the new family.
        MutableAttributeSet mas = (MutableAttributeSet)mutableAttributeSet.getAttribute(HTML.Tag.SPAN);
        mutableAttributeSet.removeAttribute(HTML.Tag.SPAN);
        if (mas == null) {
            mas = new HtmlAttributeSet();
        } else {
            mas = AttributeSets.copyOf(mas);
            mas.removeAttribute(CSS.Attribute.FONT_FAMILY);
            mutableAttributeSet.removeAttribute(HTML.Tag.SPAN);
        }
        mutableAttributeSet.addAttribute(HTML.Tag.SPAN, mas);
        final EditorStyleSheet styleSheet = (EditorStyleSheet) getCastDocument().getStyleSheet();
        // The family is written both inside the span and on the outer set.
        styleSheet.addCSSAttributeFromHTML(mas, CSS.Attribute.FONT_FAMILY, fontFamily);
        styleSheet.addCSSAttributeFromHTML(mutableAttributeSet, CSS.Attribute.FONT_FAMILY, fontFamily);
    }

    @Override
    protected final void remove( final MutableAttributeSet mutableAttributeSet )
    {
        // Removing a font face is not supported and always throws.
        throw new IllegalStateException( "Unapply font face should never be called." );
    }

    @Override
    protected final List<?> getTags() {
        final List tags = new ArrayList( 2 );
        tags.add( HTML.Attribute.FACE );
        tags.add( CSS.Attribute.FONT_FAMILY );
        return tags;
    }

    /** Finds the family style in the current selection. */
    @Override
    public final Collection<TextEvent> events(EditorPane editorPane) {
        // Reading the common value may overwrite the family while matching, so it is restored afterwards.
        final String familyPresent = fontFamily;
        final String commonFamily = CaretStyleReader.getCommonValue(editorPane, CSS.Attribute.FONT_FAMILY, this);
        fontFamily = familyPresent;
        // Event 22 carries the family common to the selection.
        return Collections.singleton(EventFactory.create(22, commonFamily));
    }
}
