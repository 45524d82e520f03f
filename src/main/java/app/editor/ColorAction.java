/*
 * Sets the text colour of a selection, or of the input attributes, to the colour string given at
 * construction. matches always returns false, so applyFormat always calls apply and never remove.
 * apply writes the colour in one of two ways: onto a FONT tag, with the CSS color taken from that
 * HTML value, or onto a SPAN set and onto the attribute set itself. currentColor reads the colour
 * at the caret, and events reports it.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class ColorAction extends StyleAction {

    public ColorAction() {
    }

    /**
     * The colour string that apply writes, kept in the form passed to the constructor.
     */
    private String color;
    /**
     * When true, apply writes the colour onto a FONT tag; when false, onto a SPAN set.
     */
    private boolean useFontTag;

    private ColorAction(String color) {
        this.color = color;
    }

    public ColorAction(String colorString, boolean libera) {
        this(colorString);
        useFontTag = libera;
    }

    /**
     * Always false, so both isActive and matches report inactive in applyFormat, and every run
     * applies the colour.
     */
    @Override protected final boolean matches(AttributeSet attr) {
        return false;
    }

    // Colour at the caret, falling back to black
    public static String currentColor(EditorPane editor) {
        EditDocument doc = (EditDocument) editor.getDocument();
        int caretPosition = editor.getCaretPosition();
        // Lookup order is input attributes, then the character element at the caret, then its
        // paragraph element; the first non-null value wins.
        Color color = (Color) editor.getInputAttributes().getAttribute(StyleConstants.Foreground);
        if (color == null) {
            color = colorOf(editor, doc.getCharacterElement(caretPosition));
        }
        if (color == null) {
            color = colorOf(editor, doc.getParagraphElement(caretPosition));
        }
        if (color == null) {
            color = Color.black;
        }
        return ColorFormat.format(color);
    }

    private static Color colorOf(EditorPane editor, Element elem) {
        return (Color) ElementUtils.resolveAttribute(StyleConstants.Foreground, editor, elem);
    }

    @Override protected final void apply(MutableAttributeSet mas) {
        if (useFontTag) {
            // Reuses an existing FONT set, so attributes already on it stay and only COLOR is set.
            MutableAttributeSet att = (MutableAttributeSet) mas.getAttribute(HTML.Tag.FONT);
            if (att == null) {
                att = new MapAttributeSet();
                mas.addAttribute(HTML.Tag.FONT, att);
            }
            att.addAttribute(HTML.Attribute.COLOR, color);
            EditorStyleSheet style = (EditorStyleSheet) getCastDocument().getStyleSheet();
            // The CSS color is added to mas as well, built by the style sheet from the HTML value.
            style.addCSSAttributeFromHTML(mas, CSS.Attribute.COLOR, color);
        } else {
            // The span set is taken off mas and rebuilt from copyOf with its old colour removed,
            // instead of editing the set mas held.
            MutableAttributeSet spanAttr = (MutableAttributeSet) mas.getAttribute(HTML.Tag.SPAN);
            mas.removeAttribute(HTML.Tag.SPAN);
            MutableAttributeSet spanCopy;
            if (spanAttr == null) {
                spanCopy = new MapAttributeSet();
            }
            else {
                spanCopy = AttributeSetFactory.copyOf(spanAttr);
                spanCopy.removeAttribute(CSS.Attribute.COLOR);
                mas.removeAttribute(HTML.Tag.SPAN);
            }
            EditorStyleSheet style = (EditorStyleSheet) getCastDocument().getStyleSheet();
            // The colour goes both inside the span and directly on mas.
            style.addCSSAttribute(spanCopy, CSS.Attribute.COLOR, color);
            mas.addAttribute(HTML.Tag.SPAN, spanCopy);
            style.addCSSAttribute(mas, CSS.Attribute.COLOR, color);
        }
    }

    /**
     * Left empty because matches never returns true, so applyFormat never calls it.
     */
    @Override protected final void remove(MutableAttributeSet mas) {
    }

    /**
     * Both colour keys are passed to the document modifier with the attributes, covering the HTML
     * form and the CSS form.
     */
    @Override protected final List<?> getTags() {
        List<Object> l = new ArrayList<Object>(1);
        l.add(HTML.Attribute.COLOR);
        l.add(CSS.Attribute.COLOR);
        return l;
    }

    @Override
    final public Collection<TextEvent> events(EditorPane editor) {
        // A single event that carries the caret colour string from currentColor.
        return Collections.singleton(EventFactory.create(257, currentColor(editor)));
    }
}
