/*
 * Base for operations that change properties over a range of text without changing its length, so
 * getLengthDelta is always zero. The range end is derived as start plus accumulatedDelta, and
 * setLength writes that delta directly. Added properties pass through AttributeFilter when
 * constructed, while removed property names are kept as given. Update adjustments go to
 * transformOther, and removals go to adjustOnRemove; both grow or shrink the delta only for
 * changes starting before the range's end, then return resultsFor. toString flattens nested
 * attribute sets into readable text.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import app.editor.AttributeFilter;
import app.editor.Messages;

import java.util.Collection;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;

public abstract class PropertySetOperation extends AbstractOperation {

    /**
     * Acts as the range's length, since getEndAffectedRange adds it to the start.
     */
    protected int accumulatedDelta;
    protected Collection<?> removedProperties;
    protected MutableAttributeSet addedProperties;

    public PropertySetOperation(AttributeSet addedProperties1, Collection<?> removedProperties1) {
        addedProperties = AttributeFilter.filter(addedProperties1);
        removedProperties = removedProperties1;
    }

    @Override
    protected final Collection<Operation> adjustOnUpdate(final EditDocument editDocument, final Change operation, final Collection<Operation> stack) throws BadLocationException {
        return transformOther(editDocument, operation, stack);
    }

    @Override
    protected Collection<Operation> transformOther(EditDocument document, Change basis, Collection<Operation> stack) throws BadLocationException {
        // Only a change starting strictly before the end moves it. With start 10 and delta 5 (end
        // 15), a change of +3 at 12 makes the end 18, while the same change at 15 leaves it at 15.
        if (basis.getStartAffectedRange() < getEndAffectedRange())
            accumulatedDelta += basis.getLengthDelta();

        return resultsFor(basis);
    }

    @Override
    protected final Collection<Operation> adjustOnRemove(EditDocument document, Change basis, Collection<Operation> stack) throws BadLocationException {
        // Removals that start before this range's end adjust the length. Later removals leave it
        // untouched.
        if (basis.getStartAffectedRange() < getEndAffectedRange())
            accumulatedDelta += basis.getLengthDelta();
        return resultsFor(basis);
    }

    @Override
    public String getDescription() {
        return Messages.getMessage(1501);
    }

    @Override
    public boolean isDottedUnderlinePainted() {
        return true;
    }

    @Override
    public String toString() {
        return "Set properties [" + getStartAffectedRange() + ',' + getEndAffectedRange() + ']' + " add: "
                + formatAttributes(addedProperties) + " remove: " + removedProperties;
    }

    /**
     * A null set prints as "{}". If any value is itself an AttributeSet, the whole set goes
     * through formatNestedAttributes; otherwise AttributeSet's own toString is used.
     */
    static String formatAttributes(AttributeSet attributes) {
        if (attributes == null) return "{}";

        for (Enumeration e = attributes.getAttributeNames(); e.hasMoreElements();)
          if (attributes.getAttribute(e.nextElement()) instanceof AttributeSet)
              return formatNestedAttributes(attributes);

        return attributes.toString();
    }

    private static String formatNestedAttributes(AttributeSet attributes) {
        StringBuilder builder = new StringBuilder();
        for (Enumeration e = attributes.getAttributeNames(); e.hasMoreElements();) {
            final Object name = e.nextElement();
            final Object value = attributes.getAttribute(name);
            // Nested sets are rendered recursively inside brackets, and every entry is followed by
            // a space, e.g. "b=[c=1 ] d=2 ".
            if (value instanceof AttributeSet)
                builder.append(name + "=[" + formatNestedAttributes((AttributeSet)value) + "] ");
            else
                builder.append(name + "=" + value + ' ');
        }

        return builder.toString();
    }

    @Override
    public int getLengthDelta() {
        return 0;
    }

    @Override
    public int getEndAffectedRange() {
        return getStartAffectedRange() + accumulatedDelta;
    }

    @Override
    protected final void setLength(int accumulatedDelta) {
        this.accumulatedDelta = accumulatedDelta;
    }

    public final int getAccumulatedDelta() {
        return accumulatedDelta;
    }

    /**
     * The other operation's range meets this one's.
     */
    protected final boolean overlaps(Operation other) {
        // Both comparisons are strict, so ranges that only touch, such as [5,10] and [10,12], do
        // not count as overlapping.
        return other.getStartAffectedRange() < getEndAffectedRange() && endOffsetOf(other) > getStartAffectedRange();
    }
}
