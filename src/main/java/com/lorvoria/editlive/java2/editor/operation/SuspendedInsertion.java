package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import app.editor.SpellCheckSuspender;

import java.io.IOException;

import javax.swing.text.BadLocationException;

/**
 * HTML for an offset past the end of the document: it goes in after the last paragraph, with
 * checking as you type held off meanwhile.
 */
public final class SuspendedInsertion extends AnchoredOperation {

    private final SpellCheckSuspender suspender;
    private final String html;

    public SuspendedInsertion(SpellCheckSuspender suspender, String html) {
        this.suspender = suspender;
        this.html = html;
    }

    @Override
    public boolean apply(EditDocument doc) throws BadLocationException {
        // A second apply does nothing and reports no change.
        if (isApplied()) return false;
        final int before = doc.getLength();
        // Resumed in finally, so checking comes back on even when the insertion fails.
        suspender.suspend();
        try {
            setStart(HtmlInsertion.append(doc, html));
        } catch (IOException e) {
            // The IOException is passed on as a BadLocationException at the old document length.
            throw new BadLocationException(e.getMessage(), before);
        } finally {
            suspender.resume();
        }
        // The length is how much the document grew. Example: length 10 before and 25 after gives
        // 15.
        setLength(doc.getLength() - before);
        setApplied(true);
        return doc.getLength() != before;
    }
}
