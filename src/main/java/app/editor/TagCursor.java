/*
 * Holds an index into a text buffer that starts at zero and that callers set and read; a negative
 * position counts as invalid.
 */
package app.editor;

public final class TagCursor {

    private int position;

    final boolean isValid() {
        return position >= 0;
    }

    /**
     * Returns the index just before the cursor without moving it.
     */
    final int peekPrevious() {
        return position - 1;
    }

    final int getPosition() {
        return position;
    }

    final void setPosition(int i) {
        position = i;
    }

    /**
     * Walks back from the current position to the nearest '<'.
     */
    final int findTagStart(StringBuilder text) {
        int start = position;

        while (text.charAt(start) != '<') {
            start--;
        }

        return start;
    }

}
