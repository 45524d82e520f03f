/*
 * Rewrites Word's paragraph-based list markup into HTML lists in a fixed series of regex passes.
 * Bulleted paragraphs carrying mso-list levelN styles become nested ul lists, and runs of numbered
 * or lettered paragraphs become ol lists. A further converter handles the rest, and leftover
 * mso-list declarations and emptied style attributes are then removed. Each pass rebuilds the
 * string with Matcher.appendReplacement, so inserted document text is escaped for backslashes and
 * dollars, while paragraphs a pass does not convert are copied through unchanged.
 */
package app.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MsoListConverter {

    private static final Pattern
            listStylePattern = Pattern.compile("mso\\-list:.*?([;\"'])", Pattern.DOTALL),
            levelPattern = Pattern.compile("style=[\"'].*?mso\\-list:.*?level([0-9]+).*?[\"']",
            Pattern.DOTALL),
            nestedListPattern = Pattern.compile("<ul([^>]*)><li><ul([^>]*)>");

    public String convert(String s, boolean keepMsWordStyles) {
        s = Pattern.compile("</?u[0-9]:p>", Pattern.MULTILINE | Pattern.DOTALL)
                .matcher(s).replaceAll("");

        // Recognised bullet markers are the middle dot, section sign, bullet, a letter o, a
        // hyphen, Ø, the &middot; entity or an image.
        String bullets = "([\u00b7\u00a7\u2022o-]|\u00d8|&middot;|<img[^>]*>)";

        // Group 1 is the paragraph's attributes, group 2 the bullet and group 3 the item text;
        // this form expects a span after the bullet, while the next form closes spans straight
        // after it.
        String list3to1SpacesString = "<p([^>]*)>(?></?[^>]*>)*?(?><span[^>]*?>){1,3}" + bullets
                + "(?>&nbsp;)*\\s*<span[^>]*>.*?(?></span>){2,3}(.*?)</p>";
        s = convertListBlocks(s, list3to1SpacesString);

        String list2SpacesString = "<p([^>]*)>(?></?[^>]*>)*?(?><span[^>]*?>){1,3}"
                + bullets + "(?>&nbsp;)*\\s*(?></span[^>]*>){1,3}(.*?)</p>";
        s = convertListBlocks(s, list2SpacesString);

        // Paragraphs labelled with a number (here) or a single letter (below); the first group is
        // the label and the last group is the text.
        String list1PointString = "<p[^>]*>(\\d+)\\.(&nbsp;)+(.*?)</p>";
        s = convertWithNumbering(s, list1PointString, 3);

        String list1SpaceString = "<p[^>]*>(\\d+)((\\.)|(\\)))\\s*\u0160*(.*?)</p>";
        s = convertWithNumbering(s, list1SpaceString, 5);

        String listNoSpacesString = "<p[^>]*>([a-zA-Z])\\.(&nbsp;)+(.*?)</p>";
        s = convertWithDefaultFormatter(s, listNoSpacesString, 3);

        listNoSpacesString = "<p[^>]*>([a-zA-Z])((\\.)|(\\)))\\s*\u0160*(.*?)</p>";
        s = convertWithDefaultFormatter(s, listNoSpacesString, 5);

        s = new ListParagraphConverter().convert(s);

        if (keepMsWordStyles) {
            Pattern impStyle = Pattern.compile("<span[^>]*font-family:Symbol[^>]*>\u00b7<span");
            Pattern listStyle = Pattern.compile("font-family:Symbol");
            Matcher m = impStyle.matcher(s);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, listStyle.matcher(m.group()).replaceAll(""));
            }
            m.appendTail(sb);
            s = sb.toString();
        }

        // Removes each mso-list declaration up to its terminator and keeps the terminator:
        // style="mso-list:l0 level1 lfo1" becomes style="", which the next line deletes along with
        // style=";".
        s = listStylePattern.matcher(s).replaceAll("$1");
        s = Pattern.compile("style *?=['\"](;?)['\"]", Pattern.DOTALL).matcher(s).replaceAll("");
        return s;
    }

    private static String convertWithDefaultFormatter(String s, String pattern, int group) {
        return convertWithFormatter(s, pattern, group, new DefaultListFormatter());
    }

    private static String convertWithFormatter(String input, String pattern, int patternGroup, ListAttributeFormatter msoFormatter) {
        // Only runs of two or more consecutive matching paragraphs count as a list, and only runs
        // mentioning mso-list are rewritten; the others get no replacement, so appendTail keeps
        // them verbatim.
        String listPointMinString = "(" + pattern + "\\s*){2,}";
        Matcher m = Pattern.compile(listPointMinString, Pattern.DOTALL).matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
            String listStr = m.group();
            if (listStr.contains("mso-list")) {
                Matcher m2 = p.matcher(listStr);
                StringBuffer listBlock = new StringBuffer();
                if (m2.find()) {
                    // Only the first item's label becomes the ol attributes; later labels are
                    // dropped.
                    String typeStart = msoFormatter.format(m2.group(1));
                    m2.appendReplacement(listBlock, "<ol" + typeStart + "><li>" + escapeDollars(escapeBackslashes(m2.group(patternGroup))) + "</li>");
                }
                while (m2.find()) {
                    m2.appendReplacement(listBlock, "<li>" + escapeDollars(escapeBackslashes(m2.group(patternGroup))) + "</li>");
                }
                listBlock.append("</ol>");
                m2.appendTail(listBlock);
                // The finished block is literal HTML, so it is escaped again before it is used as
                // the outer replacement.
                m.appendReplacement(sb, escapeDollars(escapeBackslashes(listBlock.toString())));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String convertWithNumbering(String s, String pattern, int group) {
        return convertWithFormatter(s, pattern, group, new NumberListFormatter());
    }

    private static String convertListBlocks(String s, String pattern) {
        String blockPattern = "(" + pattern + "\\s*)+";
        Matcher m = Pattern.compile(blockPattern, Pattern.DOTALL).matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String listBlock = m.group();
            Pattern lp = Pattern.compile(pattern, Pattern.DOTALL);
            Matcher itemMatcher = lp.matcher(listBlock);
            StringBuffer sbLists = new StringBuffer();
            // level holds the current item's level and oldLevel the previous one (0 before the
            // first item); their difference decides how many lists to open or close. Levels 1, 2,
            // 1 give <ul><li>a, then <ul><li>b, then </li></ul></li><li>c, and the step after the
            // loop adds the final </li></ul>.
            int level = 0, oldLevel = 1;
            while (itemMatcher.find()) {
                String levelStr = "";
                String list = itemMatcher.group(1);
                Matcher lm = levelPattern.matcher(list);
                // Paragraphs without an mso-list level in their style are left as they are.
                if (lm.find()) {
                    String bullet = itemMatcher.group(2);
                    if (bullet.equals("\u00a7")) {
                        levelStr = " type=\"square\"";
                    } else if (bullet.equals("o")) {
                        levelStr = " type=\"circle\"";
                    } else {
                        levelStr = "";
                    }
                    lm = levelPattern.matcher(list);
                    if (lm.find()) {
                        oldLevel = level;
                        level = Integer.parseInt(lm.group(1));
                    }

                    String prefix = "";
                    if (level > oldLevel) {
                        // Only a deeper level opens lists, each with the type from this item's
                        // bullet: § gives square and o gives circle.
                        prefix = StringRepeater.repeat("<ul" + levelStr + "><li>", level - oldLevel);
                    } else {
                        prefix = closingTags(oldLevel, level) + "</li><li>";
                    }
                    String text = escapeDollars(escapeBackslashes(itemMatcher.group(3)));
                    itemMatcher.appendReplacement(sbLists, prefix + text);
                }
            }
            sbLists.append(closingTags(level, 0));
            itemMatcher.appendTail(sbLists);
            // An item that opens a nested list straight away, as after a two-level jump, gets a
            // wrapper item with list-style none, so no empty bullet shows.
            Matcher nestedMatcher = nestedListPattern.matcher(sbLists.toString());
            String newBlock;
            if (nestedMatcher.find()) {
                String gr1 = nestedMatcher.group(1);
                String gr2 = nestedMatcher.group(2);
                newBlock = nestedMatcher.replaceAll("<ul" + gr1 + "><li style='list-style: none;'><ul" + gr2 + '>');
            } else {
                newBlock = sbLists.toString();
            }
            m.appendReplacement(sb, escapeDollars(escapeBackslashes(newBlock)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String closingTags(int current, int required) {
        return StringRepeater.repeat("</li></ul>", current - required);
    }

    /**
     * appendReplacement treats $ and \ specially. escapeBackslashes must run first, or the
     * backslashes added before dollars would be doubled. Both methods also trim the text.
     */
    private static String escapeDollars(String s) {
        return s.replaceAll("\\$", "\\\\\\$")
                .trim();
    }

    private static String escapeBackslashes(String s) {
        return s.replaceAll("\\\\", "\\\\\\\\")
                .trim();
    }

}
