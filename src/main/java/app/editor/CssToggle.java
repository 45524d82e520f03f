/*
 * Toggles one font style, bold or italic, as described by a FontConstants spec. matches treats
 * text as styled when the CSS attribute equals the spec value, or when either HTML tag is present.
 * apply first strips every form of the style, then adds one tag and the CSS attribute. applyTo
 * sets altHTML before calling applyFormat, because apply reads it during that call. The SideEffect
 * factories build a fresh toggle on each run.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Toggles italic or bold in the editor.<br>
 * <br>
 * Handles both the CSS attribute and its HTML tags (e.g. i or em).
 */
public final class CssToggle extends StyleAction {

    /**
     * Supplies the CSS attribute and value, the two tags, the on and off event codes, and the key
     * list.
     */
    private final FontConstants spec;

    public static CssToggle italic() {
        return new CssToggle(FontConstants.ITALIC);
    }

    public static CssToggle bold() {
        return new CssToggle(FontConstants.BOLD);
    }

    private CssToggle(FontConstants spec) {
        this.spec = spec;
    }

    public static SideEffect italicAction(final DocumentModifier modifier, final EditorPane editor,
                                          final LorvoriaEditorKit kit, final boolean altHTML) {
        // Each run makes a new CssToggle, so the altHTML set by one run never carries over to
        // another.
        return new SideEffect() {
            @Override
            public final void runEffect() {
                CssToggle.italic().applyTo(modifier, editor, kit, altHTML);
            }
        };
    }

    public static SideEffect boldAction(final DocumentModifier modifier, final EditorPane editor,
                                        final LorvoriaEditorKit kit, final boolean altHTML) {
        return new SideEffect() {
            @Override
            public final void runEffect() {
                CssToggle.bold().applyTo(modifier, editor, kit, altHTML);
            }
        };
    }

    @Override protected final boolean matches(AttributeSet attr) {
        Object a;
        // The CSS value is compared as a string with specValue; either tag alone also counts as a
        // match.
        if ((a = attr.getAttribute(spec.getAttribute())) != null && a.toString().equals(specValue())) {
            return true;
        }
        if (attr.getAttribute(spec.getTag()) != null || attr.getAttribute(spec.getAltTag()) != null) {
            return true;
        }
        return false;
    }

    private String specValue() {
        return spec.getValue().toString();
    }

    private boolean altHTML = true;

    public final void applyTo(DocumentModifier modifier, EditorPane editor, LorvoriaEditorKit kit, boolean altHTML) {
        // This must be set before applyFormat runs, since apply reads it inside that call.
        this.altHTML = altHTML;
        applyFormat(modifier, editor, kit.afterFormat());
    }

    @Override protected final void apply(MutableAttributeSet mas) {
        // Clears any earlier form first, so exactly one tag and one CSS value are left.
        remove(mas);
        mas.addAttribute(altHTML ? spec.getAltTag() : spec.getTag(), new MapAttributeSet());
        getCastDocument().getStyleSheet().addCSSAttribute(mas, spec.getAttribute(), specValue());
    }

    @Override protected final void remove(MutableAttributeSet mas) {
        // Strips both tags, the CSS attribute and the value key in a single call.
        mas.removeAttributes(Collections.enumeration(spec.getKeys()));
        CSS.Attribute attr = spec.getAttribute();
        MutableAttributeSet spanAttr = (MutableAttributeSet) mas.getAttribute(HTML.Tag.SPAN);
        mas.removeAttribute(HTML.Tag.SPAN);
        if (spanAttr != null) {
            // The span is rebuilt from a copy without this attribute; if the copy is left empty,
            // the span is dropped entirely.
            MutableAttributeSet clonedAttr = AttributeSetFactory.copyOf(spanAttr);
            clonedAttr.removeAttribute(attr);
            if (clonedAttr.getAttributeCount() > 0) {
                mas.addAttribute(HTML.Tag.SPAN, clonedAttr);
            }
        }
        mas.removeAttribute(attr);
    }

    @Override public final List<?> getTags() {
        return spec.getKeys();
    }

    @Override
    final public Collection<TextEvent> events(EditorPane editor) {
        // Returns the on event when isActiveAt finds the style at the caret, and the off event
        // otherwise.
        return Collections.singleton(EventFactory.create(isActiveAt(editor) ? spec.getOnEvent() : spec.getOffEvent()));
    }

}
