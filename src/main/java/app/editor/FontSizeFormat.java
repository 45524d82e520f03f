/*
 * Applies a font size to selected text and reports the size shared by the selection. apply turns
 * the event's extra integer into a CSS size with toCssSize, then writes it to the run and to a new
 * span set. events asks CaretStyleReader for the common font-size and passes this object as the
 * reader. matches stores each size it sees, and result returns that size. Removing a size is
 * unsupported and throws.
 */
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

/** Applies a font-size style to the selection. */
public final class FontSizeFormat extends StyleAction implements CaretValueReader
{
    /** Event carrying the size to apply. */
    private TextEvent event;

    /** Font size found by the last match, see {@link #fontSizeOf(javax.swing.text.AttributeSet)}. */
    private String fontSize;

    public FontSizeFormat(TextEvent event) {
        this.event = event;
    }

    /**
     * Leaves event null, so apply can only run on instances built with the other constructor.
     */
    public FontSizeFormat() {
    }

    @Override
    protected final boolean matches( final AttributeSet attributes )
    {
        // Each call overwrites fontSize, so result returns the size from the most recent
        // attributes matched; the false return is fixed and only this side effect matters.
        fontSize = fontSizeOf(attributes);

        return false;
    }

    public final static String fontSizeOf(final AttributeSet attributes)
    {
        // A ViewAttributeSet is asked through resolveAttribute; any other set is read only with
        // getAttribute on the set itself. A missing size gives null rather than a string.
        Object result = attributes instanceof ViewAttributeSet?
                            ((ViewAttributeSet)attributes).resolveAttribute(CSS.Attribute.FONT_SIZE):
                            attributes.getAttribute(CSS.Attribute.FONT_SIZE);

        if (result == null) {
            return null;
        } else {
            return result.toString();
        }
    }

    @Override
    protected final void apply(final MutableAttributeSet mutableAttributeSet)
    {
        // The new span set holds only the size, as a plain string, while the outer set receives it
        // through the style sheet's CSS conversion.
        MutableAttributeSet mas = new HtmlAttributeSet();
        final String size = toCssSize(event);
        mas.addAttribute(CSS.Attribute.FONT_SIZE, size);
        final EditorStyleSheet styleSheet = (EditorStyleSheet) getCastDocument().getStyleSheet();
        styleSheet.addCSSAttribute(mutableAttributeSet, CSS.Attribute.FONT_SIZE, size);
        mutableAttributeSet.addAttribute(HTML.Tag.SPAN, mas);
    }

    /** Removing font size formatting is not supported.
     * @throws IllegalStateException always. */
    @Override
    protected final void remove( final MutableAttributeSet mutableAttributeSet )
    {
        throw new IllegalStateException("Attempting to unapply font formatting.");
    }

    @Override
    protected final List<?> getTags() {
        final List tags = new ArrayList( 2 );
        tags.add( HTML.Attribute.SIZE );
        tags.add( CSS.Attribute.FONT_SIZE );
        return tags;
    }

    @Override
    public final boolean prepare(final EditorPane editor)
    {
        return isActiveAt(editor);
    }

    @Override
    public final String result() {
        return fontSize;
    }

    @Override
    public final Collection<TextEvent> events(EditorPane editorPane) {
        // Command 20 carries the size string found by getCommonValue.
        return Collections.singleton(EventFactory.create(20,
        // Sort out what is present in the text
        CaretStyleReader.getCommonValue(editorPane, CSS.Attribute.FONT_SIZE, this)));
    }

    /** Converts the overloaded integer values for font size to some useful CSS values. */
    public static String toCssSize(final TextEvent event) {
        final String sizeString;
        // Example: extraInt 3 gives "small" and 7 gives "xx-large"; 0, negative numbers and 8 or
        // above fall through to the event's extra string, used as it is.
        switch (event.getExtraInt()) {
            case 1:
                sizeString = "xx-small";
                break;
            case 2:
                sizeString = "x-small";
                break;
            case 3:
                sizeString = "small";
                break;
            case 4:
                sizeString = "medium";
                break;
            case 5:
                sizeString = "large";
                break;
            case 6:
                sizeString = "x-large";
                break;
            case 7:
                sizeString = "xx-large";
                break;
            default:
                sizeString = event.getExtraString();
        }

        return sizeString;
    }
}
