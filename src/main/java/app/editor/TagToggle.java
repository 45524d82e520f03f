package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class TagToggle extends StyleAction {

    private final HTML.Tag tag;
    /**
     * The CSS form the reader keeps beside the tag: vertical-align for superscript and subscript,
     * text-decoration for underline and strikethrough.
     */
    private final CSS.Attribute css;
    /** Set by remove, cleared by apply: whether getTags names the CSS form too. */
    private boolean removing;

    public TagToggle(HTML.Tag tag) {
        this.tag = tag;
        this.css = tag == HTML.Tag.SUP || tag == HTML.Tag.SUB ? CSS.Attribute.VERTICAL_ALIGN : CSS.Attribute.TEXT_DECORATION;
    }

    /**
     * The presence of the tag is enough. Its own attributes are ignored.
     */
    @Override protected final boolean matches(AttributeSet attr) {
        return attr.getAttribute(tag) != null;
    }

    /**
     * Any existing tag and its attributes are replaced by an empty set.
     */
    @Override protected final void apply(MutableAttributeSet mas) {
        removing = false;
        mas.removeAttribute(tag);
        mas.addAttribute(tag, new MapAttributeSet());
    }

    @Override protected final void remove(MutableAttributeSet mas) {
        removing = true;
        mas.removeAttribute(tag);
        mas.removeAttribute(css);
    }

    /** Taking the style off takes its CSS form too, so a loaded one turns off. */
    @Override protected final List<Object> getTags() {
        List<Object> l = new ArrayList<Object>(2);
        l.add(tag);
        if (removing) {
            l.add(css);
        }
        return l;
    }

    /**
     * Reads the input attributes rather than the editor style, so this reflects the state for
     * typing at the caret.
     */
    @Override protected final boolean isActive(EditorPane editor) {
        if (editor == null) {
            return false;
        }
        this.editor = editor;
        MutableAttributeSet a = editor.getInputAttributes();
        return this.matches(a);
    }

    /**
     * Uses a new instance each time, so this.editor is only set on that throwaway toggle.
     */
    public static boolean isTagActive(EditorPane editor, HTML.Tag tag) {
        return new TagToggle(tag).isActive(editor);
    }

    @Override
    final public Collection<TextEvent> events(EditorPane editor) {
        return Collections.emptyList();
    }

}
