package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class TagToggle extends StyleAction {

    private final HTML.Tag tag;

    public TagToggle(HTML.Tag tag) {
        this.tag = tag;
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
        mas.removeAttribute(tag);
        mas.addAttribute(tag, new MapAttributeSet());
    }

    @Override protected final void remove(MutableAttributeSet mas) {
        mas.removeAttribute(tag);
    }

    @Override protected final List<HTML.Tag> getTags() {
        List<HTML.Tag> l = new ArrayList<HTML.Tag>(1);
        l.add(tag);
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
