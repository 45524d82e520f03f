package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

/**
 * The equivalent position within a new parent from a character in another parent.
 *
 */

public final class CharacterPosition {

    /**
     * Number of nodes from the character element at 'position' up to the common parent.
     */
    private int depth;

    /**
     * Number of nodes from the given element up to the common parent.
     */
    private int parentDepth;

    /**
     * Whether the character element at 'position' lies below the common parent.
     */
    private final boolean found;

    /**
     * Create a new 'CharacterPosition'. Check that the 'element' contains
     * the content item at 'position'. Determine the depth of the position.
     *
     * @param doc      the document
     * @param element  the document element
     * @param position the position
     * @throws BadLocationException if position is invalid
     */

    public CharacterPosition(final HTMLDocument doc, final Element element, final int position)
            throws BadLocationException {

        // Looks at the character before the position; position 0 is clamped to 0.
        final int pos = Math.max(0, position - 1);
        final Element chel = doc.getCharacterElement(pos);

        depth = 0;
        parentDepth = 0;

        // Walk up from the element until it starts at or before the position.
        Element pel = element;
        // Only climbs when the element starts after the position; parentDepth counts the steps.
        if (element.getStartOffset() > pos) {
            while (pel != null && pel.getStartOffset() > pos) {
                pel = pel.getParentElement();
                parentDepth++;
            }
            if (pel == null) {
                throw new BadLocationException("No common parent", position);
            }
        }

        // Get depth of the character element below the common parent.
        Element el = chel;
        while (el != null && el != pel) {
            el = el.getParentElement();
            depth++;
        }

        // Discounts the step that reached the common parent, so a character element directly below
        // it has depth 0.
        depth--;
        // False when the character element's ancestors never reach the common parent.
        found = (el != null);
    }

    /**
     * The depth of the position in the tree.
     *
     * @return depth of position below the common parent
     */
    public final int getDepth() {
        return depth;
    }

    /**
     * The number of levels climbed from the element to the common parent.
     *
     * @return depth of the element below the common parent
     */
    public final int getParentDepth() {
        return parentDepth;
    }

    /**
     * Whether the position was found.
     *
     * @return true if the position was found in the element
     */
    public final boolean getFound() {
        return found;
    }
}
