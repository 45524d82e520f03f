package app.editor;

/** Turns the marker of an imported list item (e.g. "a." or "3)") into the attributes of its OL tag, e.g. " type='a'". */
public interface ListAttributeFormatter {
    /**
     * The result goes inside the OL tag as is, so it starts with its own space.
     */
    String format(String marker);
}
