package app.editor;

/** The numbering of list markers (toAlpha, toRoman): NumeralConverter under the name the list views use. */
public final class ListNumbering extends NumeralConverter {
    /**
     * No instances; the numbering is used through the inherited members.
     */
    private ListNumbering() {
    }
}
