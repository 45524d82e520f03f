/*
 * Sets a CSS background colour on selected text and reports the colour at the caret as a hex
 * event. apply writes the colour onto the run's own attributes and also into the span set nested
 * inside them. matches never reports a match and remove always throws, so a colour can be
 * overwritten but not removed. getBackgroundHex takes the first colour it finds, falling back to
 * white.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/** Applies a background colour to the selection. */
public final class BackgroundColorFormat extends StyleAction
{
    /**
     * The color that will be applied
     */
    private String color;

    /**
     * The colour string is handed unchanged to the style sheet in apply; the no-argument
     * constructor leaves it null.
     */
    public BackgroundColorFormat(String color) {
        this.color = color;
    }

    public BackgroundColorFormat() {
    }

    @Override
    protected final boolean matches( final AttributeSet attributes )
    {
        // Always false, so no run is ever treated as already carrying this colour.
        return false;
    }

    @Override
    protected final void apply( final MutableAttributeSet sourceAttributes )
    {
        // The existing span set is detached first and re-added at the end, so the outer set
        // finishes with a single span entry holding the merged styles.
        MutableAttributeSet mas = (MutableAttributeSet)sourceAttributes.getAttribute(HTML.Tag.SPAN);
        sourceAttributes.removeAttribute(HTML.Tag.SPAN);
        if (mas == null) {
            mas = new HtmlAttributeSet();
        } else {
            // Works on the set returned by copyOf rather than the one taken from sourceAttributes,
            // and drops its old background so only the new colour remains.
            mas = AttributeSets.copyOf(mas);
            mas.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
            sourceAttributes.removeAttribute(HTML.Tag.SPAN);
        }
        final StyleSheet styleSheet = getCastDocument().getStyleSheet();
        // With color "#ffff00", both the span set and the outer set gain background-color #ffff00
        // through the style sheet's CSS conversion.
        styleSheet.addCSSAttribute(mas, CSS.Attribute.BACKGROUND_COLOR, color);
        styleSheet.addCSSAttribute(sourceAttributes, CSS.Attribute.BACKGROUND_COLOR, color);
        sourceAttributes.addAttribute(HTML.Tag.SPAN, mas);
    }

    @Override
    protected final void remove( final MutableAttributeSet holdsAttributes )
    {
        throw new IllegalStateException( "Attempting to remove highlighting." );
    }

    /** Applies to span but in the CSS form. */
    @Override
    protected final List<?> getTags()
    {
        return Collections.singletonList( CSS.Attribute.BACKGROUND_COLOR );
    }

    public static String getBackgroundHex( final EditorPane editor )
    {
        final EditDocument document = (EditDocument) editor.getDocument();
        // Input attributes first, then the character element, then the paragraph.
        Color backColour;
        if ( (backColour = (Color) (editor.getInputAttributes()).getAttribute( StyleConstants.Background )) == null ) {
            backColour = findBackgroundColor( editor, document.getCharacterElement( editor.getCaretPosition() ) );
        }

        if (backColour == null) {
            backColour = findBackgroundColor( editor, document.getParagraphElement( editor.getCaretPosition() ) );
        }
        if ( backColour == null ) {
            // A caret in text with no background anywhere up its elements yields the hex form of
            // Color.white.
            backColour = Color.white;
        }
        return ColorFormat.toHex( backColour );
    }

    private static Color findBackgroundColor( final EditorPane editor, final Element elem)
    {
        return (Color) ElementUtils.findAttribute(StyleConstants.Background, editor, elem );
    }

    @Override
    public final Collection<TextEvent> events( final EditorPane editor )
    {
        // Command 258 carries the hex string for the caret position.
        return Collections.singleton( EventFactory.create( 258, getBackgroundHex( editor ) ) );
    }
}
