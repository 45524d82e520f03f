/*
 * Extends the base Word cleanup with table fixes applied to its successful result. When the text
 * contains a table, it removes row and cell height attributes, col tags, RANGE anchors wrapped in
 * cells and x:num attributes. It drops escaped-bracket number formats found outside cells and cuts
 * @"; sequences from the first style block.
 */
package app.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WordTableFilter extends WordHtmlFilter {

    private static final Pattern rangeAnchorCell = Pattern.compile("(<td.*?>)(<a\\s*?name=\"RANGE[^\"]*\">(.*?)</a>)(</td>)");

    private static final Pattern colPattern = Pattern.compile("<col.*?>");

    /**
     * Group 2 is one height attribute, and replaceGroups keeps groups 1 and 3, so <td height=20
     * class=x> becomes <td  class=x>.
     */
    private static final Pattern rowHeightPattern = Pattern.compile("(<tr.*?)(height=[^\\s>]*)(.*?>)");

    private static final Pattern cellHeightPattern = Pattern.compile("(<td.*?)(height=[^\\s>]*)(.*?>)");

    private static final Pattern numberFormatPattern = Pattern
            .compile("(<td.*?)(x:num=?[^\\s>]*)(.*?>)", Pattern.MULTILINE | Pattern.DOTALL);

    public WordTableFilter(String content, boolean keepMsWordStyles, boolean lowerCaseClass) {
        super(content, keepMsWordStyles, lowerCaseClass);
    }

    @Override
    final Validated<String> cleanMsOfficeHtml(boolean keepMsWordStyles, boolean lowerCaseCellClass, String content) {
        return super.cleanMsOfficeHtml(keepMsWordStyles, lowerCaseCellClass, content).mapValue(cleaner);
    }

    /**
     * This instance field is set after the superclass constructor runs; the base constructor does
     * not call cleanMsOfficeHtml, so the field is set by the time filter runs.
     */
    private final Function<String, String> cleaner = new Function<String, String>() {
        @Override
        public String apply(String result) {
            return importImages(result);
        }
    };

    public static String importImages(String result) {
        if (result.toLowerCase().contains("<table")) {
            result = replaceGroups(replaceGroups(result, rowHeightPattern), cellHeightPattern);
            result = colPattern.matcher(result).replaceAll("");

            Matcher m = rangeAnchorCell.matcher(result);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                // Replaces the anchor with its inner text and keeps the cell tags;
                // quoteReplacement makes that text literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(3) + m.group(4)));
            }
            m.appendTail(sb);
            result = sb.toString();

            result = fixEscapedBrackets(replaceGroups(result, numberFormatPattern));

            int start = result.indexOf("<style");
            if (start >= 0) {
                // The style block runs from the first <style to the end of the first </style>.
                int stop = result.indexOf("</style>") + "</style>".length();
                String head = result.substring(0, start);
                String content = result.substring(stop, result.length());
                String style = result.substring(start, stop).replaceAll("@\";", "");
                result = head + style + content;
            }
        }
        return result;
    }

    private static String fixEscapedBrackets(String result) {
        // Matches \[...\] followed by text up to a semicolon, with optional cell tags taken
        // possessively. A match without a leading <td> is deleted, and one inside a cell is
        // written back unchanged.
        Pattern pattern1 = Pattern.compile("(<td.*?>)?+\\\\\\[.*?\\\\].*?;(</td>)?+", Pattern.MULTILINE | Pattern.DOTALL);
        Matcher patternMatcher1 = pattern1.matcher(result);
        StringBuffer sb = new StringBuffer();
        while (patternMatcher1.find()) {
            if (patternMatcher1.group(1) == null) {
                patternMatcher1.appendReplacement(sb, "");
            } else {
                String s = patternMatcher1.group();
                String replacement = s.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\$");
                patternMatcher1.appendReplacement(sb, replacement);
            }
        }
        patternMatcher1.appendTail(sb);
        return sb.toString();
    }

    private static String replaceGroups(String result, Pattern pattern) {
        Matcher patternMatcher = pattern.matcher(result);
        StringBuffer sb = new StringBuffer();
        while (patternMatcher.find()) {
            patternMatcher.appendReplacement(sb, Matcher.quoteReplacement(patternMatcher.group(1) + patternMatcher.group(3)));
        }
        patternMatcher.appendTail(sb);
        return sb.toString();
    }
}
