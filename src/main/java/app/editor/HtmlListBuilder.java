/*
 * Accumulates one ordered list as HTML in a reusable buffer. The first addItem writes the opening
 * ol tag from the ListState's type and start. adjustLevel opens or closes nested ol tags as Word
 * level markers change. finish returns the buffer with the outer closing tag and clears it for the
 * next list; depth counts open lists, with the outer one as 1.
 */
package app.editor;

public final class HtmlListBuilder {

    private final StringBuilder html = new StringBuilder();
    private int depth = 1;
    private boolean firstItem = true;

    HtmlListBuilder() {
    }

    final void reset() {
        this.html.setLength(0);
        this.firstItem = true;
    }

    final void addItem(String x, ListState v) {
        if (firstItem) {
            firstItem = false;
            openList(v);
        }
        html.append("<li>").append(x).append("</li>");
    }

    private void openList(ListState v) {
        String type = v.getType();
        type = type.length() == 0 ? "" : " type='" + type + '\'';
        int start = v.getStart();
        String startStr;
        // Start 1 is the HTML default, so only other values are written, for example start='3'.
        if (start == 1) {
            startStr = "";
        } else {
            startStr = " start='" + start + '\'';
        }
        html.append("<ol" + type + startStr + '>');
    }

    final String finish(ListState v) {
        String result = html + "</ol>";
        html.setLength(0);
        firstItem = true;
        v.start = 0;
        return result;
    }

    final void closeList() {
        html.append("</ol>");
        depth--;
    }

    final void openNestedList(ListState v) {
        openList(v);
        depth++;

    }

    final void adjustLevel(int i, StringBuilder sb, ListState v) {
        // Reads only the single digit right after the next "level" at or after i, so "level2"
        // gives 2. A deeper level opens one nested list per call; if no list is open yet, it first
        // opens the outer list and an unbulleted item.
        int startLevel = sb.indexOf("level", i) + 5;
        int newLevel = Integer.parseInt(sb.substring(startLevel, startLevel + 1));
        if (newLevel != depth) {
            v.onLevelChange();
            // adding back the missing nested list tags
            if (newLevel > depth) {
                if (firstItem) {
                    firstItem = false;
                    openList(v);
                    html.append("<li style='list-style: none;'>");
                }
                openNestedList(v);
            } // need to close lists
            else if (newLevel < depth) {
                while (newLevel != depth) {
                    closeList();
                }
            }
        }
    }

    final void closeOpenLists(StringBuilder text, int start) {
        while (depth > 1) {
            text.insert(start, "</ol>");
            depth--;
        }
    }

}
