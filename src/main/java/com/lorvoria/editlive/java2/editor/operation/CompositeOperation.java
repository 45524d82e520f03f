package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Sets and removes character attributes over a range of text, such as bold or a font. The
 * attributes of each run it changed are kept, so that undo can put them back.
 */
public final class CompositeOperation extends PropertySetOperation {

    /**
     * Offset from the start, length, former attributes and start position of each run, and the
     * length of the range they were taken from.
     */
    private final List<Object[]> previousRuns = new ArrayList<Object[]>();
    private int previousLength;

    public CompositeOperation(int startOffset, int endOffset, AttributeSet added, Collection<?> removed) {
        super(added, removed);
        setStart(startOffset);
        // The range's length is kept in accumulatedDelta.
        accumulatedDelta = endOffset - startOffset;
    }

    @Override
    public boolean apply(EditDocument doc) throws BadLocationException {
        final int start = getStartAffectedRange();
        // Clipped, so a range now running past the document's end reads only what is there.
        final int end = Math.min(getEndAffectedRange(), doc.getLength());
        final List<Object[]> runs = new ArrayList<Object[]>();
        previousRuns.clear();
        int offset = start;
        while (offset < end) {
            final Element leaf = doc.getCharacterElement(offset);
            final int runEnd = Math.min(end, leaf.getEndOffset());
            // A copy, so the saved former attributes stay as they are when the run changes.
            final AttributeSet before = leaf.getAttributes().copyAttributes();
            final MutableAttributeSet after = new SimpleAttributeSet(before);
            for (Object key : removedProperties) after.removeAttribute(key);
            removeNested(after);
            after.addAttributes(addedProperties);
            // Every run is saved, changed or not, by offset from the start so undo can replay it
            // at a moved start; the Position follows later edits.
            previousRuns.add(new Object[] {offset - start, runEnd - offset, before, doc.createPosition(offset)});
            // Runs the change would leave as they were are not set.
            if (!after.isEqual(before)) runs.add(new Object[] {offset, runEnd - offset, after});
            offset = runEnd;
        }
        // Set only after the walk, as setting attributes splits the elements being read.
        for (Object[] run : runs) {
            doc.setCharacterAttributes((Integer) run[0], (Integer) run[1], (AttributeSet) run[2], true);
        }
        // Undo compares against this to tell whether text went in or out since.
        previousLength = end - start;
        setApplied(!runs.isEmpty());
        return !runs.isEmpty();
    }

    /**
     * What is removed goes from the attributes of the tags around the text too, e.g. the style or
     * language of a span read from the page; a span left with nothing goes.
     */
    private void removeNested(final MutableAttributeSet run) {
        final List<Object> names = new ArrayList<Object>();
        // Names are collected first, since the loop adds and removes attributes of run.
        for (Enumeration<?> e = run.getAttributeNames(); e.hasMoreElements(); ) names.add(e.nextElement());
        for (Object name : names) {
            final Object value = run.getAttribute(name);
            if (!(name instanceof HTML.Tag) || !(value instanceof AttributeSet)) continue;
            final MutableAttributeSet inner = new SimpleAttributeSet((AttributeSet) value);
            boolean changed = false;
            for (Object key : removedProperties) {
                if (inner.isDefined(key)) {
                    inner.removeAttribute(key);
                    changed = true;
                }
            }
            // Only a span left empty goes; other tags keep what remains.
            if (changed && inner.getAttributeCount() == 0 && name == HTML.Tag.SPAN) {
                run.removeAttribute(name);
            } else if (changed) {
                run.addAttribute(name, inner);
            }
        }
    }

    /**
     * Puts the former attributes back; when text was typed into the range or taken out since, the
     * added attributes are taken off it and the removed ones put back instead.
     */
    @Override
    public void undo(EditDocument doc) throws BadLocationException {
        if (!isApplied()) return;
        final int start = getStartAffectedRange();
        final int end = Math.min(getEndAffectedRange(), doc.getLength());
        // Same length: the saved runs are put back as they were.
        if (end - start == previousLength) {
            for (Object[] run : previousRuns) {
                doc.setCharacterAttributes(start + (Integer) run[0], (Integer) run[1], (AttributeSet) run[2], true);
            }
        } else {
            final List<Object[]> runs = new ArrayList<Object[]>();
            for (int offset = start; offset < end; ) {
                final Element leaf = doc.getCharacterElement(offset);
                final int runEnd = Math.min(end, leaf.getEndOffset());
                final MutableAttributeSet restored = new SimpleAttributeSet(leaf.getAttributes().copyAttributes());
                for (Enumeration<?> names = addedProperties.getAttributeNames(); names.hasMoreElements(); ) {
                    restored.removeAttribute(names.nextElement());
                }
                // formerAt needs at least one saved run.
                if (!previousRuns.isEmpty()) {
                    final AttributeSet former = formerAt(offset);
                    for (Object key : removedProperties) {
                        if (former.isDefined(key)) restored.addAttribute(key, former.getAttribute(key));
                    }
                }
                runs.add(new Object[] {offset, runEnd - offset, restored});
                offset = runEnd;
            }
            for (Object[] run : runs) {
                doc.setCharacterAttributes((Integer) run[0], (Integer) run[1], (AttributeSet) run[2], true);
            }
        }
        setApplied(false);
    }

    /** The former attributes of the run that held the text now at the given offset. */
    private AttributeSet formerAt(final int offset) {
        // Offsets before every saved position take the first run; otherwise the last run starting
        // at or before the offset wins, as runs were saved in order. E.g. runs at 10 and 15:
        // offset 12 gives 10.
        Object[] found = previousRuns.get(0);
        for (Object[] run : previousRuns) {
            if (((Position) run[3]).getOffset() <= offset) found = run;
        }
        return (AttributeSet) found[2];
    }

    @Override
    public String getTypeName() {
        return "format";
    }
}
