/*
 * Deletes every mso-number-format declaration from HTML, including its value and closing
 * semicolon, after turning &#39; entities into apostrophes.
 */
package app.editor;

public final class NumberFormatStripper {

    private StringBuilder text;

    private NumberFormatStripper() {}

    public static String strip(String htmlContent) {
        NumberFormatStripper stripper = new NumberFormatStripper();
        htmlContent = htmlContent.replaceAll("&#39;", "'");
        stripper.text = new StringBuilder(htmlContent);
        String property = "mso-number-format:";
        int pos;
        boolean hasNext = true;

        // Each pass removes the first remaining occurrence, so the loop ends once indexOf finds
        // none.
        while (hasNext) {
            pos = stripper.text.indexOf(property);

            if (pos < 0) {
                hasNext = false;
            } else {
                // Skip past the property name
                pos += property.length();
                // Find where the property value ends
                int end = stripper.findStyleEnd(pos);
                stripper.removeStyle(pos, end);
            }

        }
        return stripper.text.toString();
    }

    private void removeStyle(int pos, int end) {
        int start = pos - "mso-number-format:".length();
        if (start >= 0) {
            text.delete(start, end);
        }
    }
    /**
     * Scans from just after the property name and tracks whether it is inside double quotes; a
     * quote after a backslash does not count. It returns the index after the first semicolon
     * outside quotes, or after the buffer's last character. For mso-number-format:"0;x";color:red
     * the quoted semicolon is skipped and color:red survives.
     */
    private int findStyleEnd(int pos) {
        int i = pos;
        char currChar;
        char prevChar = 0;
        int count = 0;
        boolean condition = (pos - "mso-number-format:".length()) >= 0 && pos < text.length();
        while (condition) {
            currChar = text.charAt(i);
            if (currChar == '"' && prevChar != '\\') {
                count++;
            }
            count %= 2;
            if (i == text.length() - 1 || (currChar == ';' && count == 0)) {
                condition = false;
            }
            prevChar = currChar;
            i++;
        }
        return i;
    }
}
