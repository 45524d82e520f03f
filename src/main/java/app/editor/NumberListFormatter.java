package app.editor;

/** The OL attributes of an imported list numbered from the given number: the start when it is not 1. */
public final class NumberListFormatter implements ListAttributeFormatter {
    @Override
    public String format(final String marker) {
        // A marker that is not a whole number throws NumberFormatException. E.g. " 3 " gives
        // start="3" and "1" gives "".
        final int start = Integer.parseInt(marker.trim());
        return start != 1 ? " start=\"" + start + '"' : "";
    }
}
