package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorStyles;

import java.util.Collection;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.JTextComponent;

/** A toggle of attributes on text (e.g. lang and dir), applied and removed the way StyleAction applies formats. */
public abstract class AttributeToggle extends StyleAction {

    /**
     * Tells whether the attributes this toggle handles are on the given set.
     */
    protected abstract boolean isActive(AttributeSet attributes);

    /**
     * The attributes this toggle sets and removes, handed to StyleAction as its tags.
     */
    protected abstract List<?> getRelatedAttributes();

    public abstract Collection<TextEvent> getEvents(EditorPane pane);

    @Override
    protected final boolean matches(final AttributeSet attributes) {
        return isActive(attributes);
    }

    @Override
    protected final List<?> getTags() {
        return getRelatedAttributes();
    }

    /** Active when the text typed at the caret has the attributes, set on it or on its span. */
    @Override
    protected final boolean isActive(final EditorPane editor) {
        // The pane is kept in the field, so a later applyFormat works on this editor.
        this.editor = editor;
        final AttributeSet input = editor.getInputAttributes();
        final Object span = input.getAttribute(HTML.Tag.SPAN);
        // The attributes may sit directly on the input attributes or nested in the span stored
        // under HTML.Tag.SPAN; either counts as active.
        return isActive(input) || span instanceof AttributeSet && isActive((AttributeSet) span);
    }

    @Override
    public final Collection<TextEvent> events(final EditorPane pane) {
        return getEvents(pane);
    }

    /** Toggles the attributes at the pane's selection through the styles' document modifier; after runs on a text selection. */
    public final void attach(final EditorStyles styles, final EditorPane pane, final Consumer<JTextComponent> after) {
        applyFormat(styles.getDocumentModifier(), pane, after);
    }
}
