package app.editor;

import javax.swing.text.AttributeSet;

/**
 * Used to access the inner attributes of wrapped attribute sets, but does not
 * restrict what attribute sets are wrapped, if any.
 */
public interface AttributeSetWrapper {
    /**
     * Returns the inner set. The result may itself be another wrapper.
     */
    AttributeSet getWrapped();
}
