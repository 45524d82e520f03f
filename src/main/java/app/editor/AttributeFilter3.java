package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/** Gives a changeable, filtered copy of an attribute set. */
public interface AttributeFilter3 {
    MutableAttributeSet filter(AttributeSet attributes);
}
