package app.editor;

/**
 * The numbering of a list rebuilt from imported Word paragraphs: its type attribute ("" for
 * decimal, a, A, i, I) and start number, taken from the marker of the item that opens it.
 */
final class ListState {
    String type = "";
    /** 0 until an item's marker opens a list (again after HtmlListBuilder.finish). */
    int start;
    /**
     * "1" so a level change before any marker opens a decimal list starting at 1.
     */
    private String pending = "1";

    /** The marker of the next item; it sets the numbering when no list is open yet. */
    void next(final String marker) {
        pending = marker;
        // A start of 0 means no list is open, so only the marker that opens a list sets its
        // numbering.
        if (start == 0) {
            take(pending);
        }
    }

    /** The level changes with the next item, so its marker numbers the list opened there. */
    void onLevelChange() {
        take(pending);
    }

    String getType() {
        return type;
    }

    int getStart() {
        return start;
    }

    private void take(final String marker) {
        if (marker.matches("[0-9]+")) {
            type = "";
            start = Integer.parseInt(marker);
        } else if (marker.matches("(?i)[ivxlcdm]+") && (marker.length() > 1 || "iIvVxX".indexOf(marker) >= 0)) {
            type = Character.isUpperCase(marker.charAt(0)) ? "I" : "i";
            start = NumeralConverter.parseRoman(marker);
        } else {
            // The marker is never empty here, since it is "1" or matched as digits or letters.
            type = Character.isUpperCase(marker.charAt(0)) ? "A" : "a";
            start = NumeralConverter.parseAlpha(marker);
        }
    }
}
