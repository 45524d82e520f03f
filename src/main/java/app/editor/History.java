package app.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to keep track of the sequence of searches and provide navigation back and forth, in much the
 * same way as a web browser allows the user to navigate.
 */
public final class History {
    private List<Synonym> entries = new ArrayList<Synonym>();
    /**
     * position is an index into entries. It always stays between 0 and size-1, and starts at 0 on
     * the single initial entry.
     */
    private int position = 0;

    /**
     * @param entry The initial entry in the History object
     */
    public History(Synonym entry) {
        this.entries.add(entry);
    }

    /**
     * Moves the position indicator forwards in the list.
     * @return Synonym The Synonym pointed to by the new position in the history.
     */
    public final Synonym next() {
        if (isAtEnd()) {
            throw new IndexOutOfBoundsException("Cannot move forward. Already at end of list.");
        }
        
        this.position++;

        return entries.get(this.position);
    }

    /**
     * Moves the position indicator backwards in the list.
     * @return Synonym The Synonym pointed to by the new position in the history.
     */
    public final Synonym previous() {
        if (isAtStart()) {
            throw new IndexOutOfBoundsException(
                    "Cannot move backward. Already at beginning of list.");
        }
        
        position--;

        return entries.get(position);
    }

    /**
     * @param entry The Synonym to add. It replaces every entry after the current position.
     */
    public final void add(Synonym entry) {
        position++;

        // Removal runs from the end so that earlier indices stay valid while entries are removed.
        for (int i = entries.size() - 1; i >= position; i--) {
            entries.remove(i);
        }

        this.entries.add(entry);
    }

    /**
     * @return True if the position indicator has reached the start of the list, otherwise false.
     */
    public final boolean isAtStart() {
        if (0 == position) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @return True if the position indicator has reached the end of the list, otherwise false.
     */
    public final boolean isAtEnd() {
        if (position >= entries.size() - 1) {
            return true;
        }
        else {
            return false;
        }
    }
}
