package app.editor;

/** The OL attributes of an imported list lettered from the given letter: type a or A, and the start when it is not a. */
public final class DefaultListFormatter implements ListAttributeFormatter {
    @Override
    public String format(final String marker) {
        // The marker must not be empty. Only the case of its first letter picks the type.
        final String type = Character.isUpperCase(marker.charAt(0)) ? "A" : "a";
        final int start = NumeralConverter.parseAlpha(marker);
        // A start of 1 or less is left out, and the list then starts from its own default.
        return " type=\"" + type + '"' + (start > 1 ? " start=\"" + start + '"' : "");
    }
}
