/*
 * Extends the base Word cleanup: once that succeeds, it converts Word list paragraphs to HTML
 * lists, turns each middle dot into a bullet entity, and logs the content before and after
 * conversion.
 */
package app.editor;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ListImportFilter extends WordHtmlFilter {

    /**
     * MsoListConverter has no instance fields, so one shared instance serves every filter.
     */
    static final MsoListConverter listConverter = new MsoListConverter();

    public ListImportFilter(String content, boolean keepMsWordStyles, boolean lowerCaseCellClass) {
        super(content, keepMsWordStyles, lowerCaseCellClass);
    }

    @Override
    final Validated<String> cleanMsOfficeHtml(boolean keepMsWordStyles, boolean lowerCaseCellClass, String content) {
        return super.cleanMsOfficeHtml(keepMsWordStyles, lowerCaseCellClass, content).flatMapValue(new Function<String, Validated<String>>() {

            @Override
            public Validated<String> apply(String arg) {
                String inputString = "Content before importing MS-Word lists:\r\n" + arg;
                arg = listConverter.convert(arg, keepMsWordStyles);
                String finalString = "Content after importing MS-Word lists:\r\n" + arg;

                // Middle dots (U+00B7) left in the text become the numeric entity for a bullet,
                // U+2022.
                Pattern p = Pattern.compile("\u00b7");
                Matcher m = p.matcher(arg);
                if (m.find()) {
                    arg = m.replaceAll("&#8226;");
                }

                return Validated.of(arg, Arrays.asList(inputString, finalString));
            }

        });
    }

}
