/*
 * Immutable pair of an extended caret snapshot and input attributes, built by
 * EditorPane.captureState and read back by restoreState.
 */
package app.editor;

import javax.swing.text.AttributeSet;

public final class CaretState{
    public final CaretExtended.Snapshot caretState;
    public final AttributeSet attributes;

    CaretState(CaretExtended.Snapshot caretState, AttributeSet attributes) {
        this.caretState = caretState;
        this.attributes = attributes;
    }
}
