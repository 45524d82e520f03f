/*
 * Static helpers for building attribute sets: merge layers one set over another, and the remaining
 * methods pass straight through to AttributeSetFactory.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public final class AttributeSets {

    // Starts from styles; with replace, attr's attributes except its name are added on top.
    public static AttributeSet merge(final AttributeSet attr, final AttributeSet styles,
                                     final boolean replace) {
        final MutableAttributeSet mergedSet;
        mergedSet = AttributeSetFactory.createEmpty();
        // NameAttribute is stripped from the copy of attr, so a name present in styles survives
        // the merge and attr's own name is never carried over.
        final MutableAttributeSet attrCopy;
        (attrCopy = AttributeSetFactory.copyOf(attr)).removeAttribute(StyleConstants.NameAttribute);

        // merged and attrCopy2 are only second references to mergedSet and attrCopy, not separate
        // sets.
        final MutableAttributeSet merged, attrCopy2;
        merged = mergedSet;
        attrCopy2 = attrCopy;

        mergedSet.addAttributes(styles);
        // Example: styles {bold} and attr {name p, italic}; with replace the result holds bold and
        // italic, without replace it holds only bold.
        if (replace)
            merged.addAttributes(attrCopy2);
        return mergedSet;
    }

    // The factory methods under the names the editor code calls them by.
    public static MutableAttributeSet copyOf(final AttributeSet set) { return AttributeSetFactory.copyOf(set); }

    public static MutableAttributeSet createEmpty() { return AttributeSetFactory.createEmpty(); }

    public static MutableAttributeSet createNamed(final String name) { return AttributeSetFactory.createNamed(name); }

    public static AttributeSet createSingleton(final Object name, final Object value) { return AttributeSetFactory.createSingleton(name, value); }

}
