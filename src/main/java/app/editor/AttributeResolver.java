/*
 * Maps one attribute set to another, such as a flattened or tag-filtered set.
 */
package app.editor;

import javax.swing.text.AttributeSet;

public interface AttributeResolver {
    AttributeSet resolve(AttributeSet request);
}
