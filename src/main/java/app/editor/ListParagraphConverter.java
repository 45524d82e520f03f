/*
 * Rewrites runs of Word list paragraphs in an HTML string as OL markup, copying the text between
 * runs unchanged. convert finds each run with BLOCK_PATTERN and swaps in what convertBlock builds,
 * which walks the run's items with ITEM_PATTERN, feeding each marker to a fresh ListState and each
 * body to an HtmlListBuilder.
 */
package app.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns runs of numbered Word list paragraphs (mso-list style, marker such as "1." or "a)" in an
 * mso-list:Ignore span) into nested OL lists, numbered as the markers say.
 */
final class ListParagraphConverter {
    /**
     * Group 1 holds the paragraph's attributes, group 2 the marker without its "." or ")", group 3
     * the body up to the nearest closing p.
     */
    private static final String ITEM = "<p([^>]*mso-list:[^>]*)>\\s*<span[^>]*mso-list:\\s*Ignore[^>]*>\\s*"
            + "([0-9]+|[a-zA-Z]+)[.)](?:\\s|&nbsp;)*(?:<span[^>]*>(?:\\s|&nbsp;)*</span>)?\\s*</span>(.*?)</p>";
    private static final Pattern ITEM_PATTERN = Pattern.compile(ITEM, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * One or more items, separated only by whitespace, form one block.
     */
    private static final Pattern BLOCK_PATTERN = Pattern.compile("(?:" + ITEM + "\\s*)+", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    String convert(final String html) {
        final Matcher blocks = BLOCK_PATTERN.matcher(html);
        final StringBuffer result = new StringBuffer();
        while (blocks.find()) {
            // quoteReplacement keeps any "$" or "\" in the built list as literal text.
            blocks.appendReplacement(result, Matcher.quoteReplacement(convertBlock(blocks.group())));
        }
        blocks.appendTail(result);
        return result.toString();
    }

    private static String convertBlock(final String block) {
        final HtmlListBuilder builder = new HtmlListBuilder();
        final ListState state = new ListState();
        final Matcher items = ITEM_PATTERN.matcher(block);
        while (items.find()) {
            final StringBuilder tag = new StringBuilder(items.group(1));
            // The marker is recorded before adjustLevel receives the state.
            state.next(items.group(2));
            if (tag.indexOf("level") >= 0) {
                builder.adjustLevel(0, tag, state);
            }
            builder.addItem(items.group(3).trim(), state);
        }
        final StringBuilder list = new StringBuilder(builder.finish(state));
        // The offset sits just before the last five characters, the length of "</ol>".
        builder.closeOpenLists(list, list.length() - "</ol>".length());
        return list.toString();
    }
}
