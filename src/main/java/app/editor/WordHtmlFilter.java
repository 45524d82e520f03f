/*
 * Cleans HTML pasted from Word into a Validated result that carries the text and a log. The
 * constructor strips mso-number-format declarations right away. filter then runs the overridable
 * cleanMsOfficeHtml, which cleans the markup, can lowercase class values, and copies local file:
 * images to temporary files whose URLs replace the original src paths. Any exception yields an
 * empty value with the failure described in the log.
 */
package app.editor;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WordHtmlFilter {

    private boolean keepMsWordStyles;
    private String content;
    private boolean lowerCaseCellClass;

    public WordHtmlFilter(String content, boolean keepMsWordStyles, boolean lowerCaseCellClass) {
        this.content = NumberFormatStripper.strip(content);
        this.keepMsWordStyles = keepMsWordStyles;
        this.lowerCaseCellClass = lowerCaseCellClass;
    }

    public final Validated<String> filter() {
        return filterSafely();
    }

    private Validated<String> filterSafely() {
        try {
            return cleanMsOfficeHtml(keepMsWordStyles, lowerCaseCellClass, content);
        } catch (Exception e) {
            // Also catches what a subclass override throws outside the base method's own try.
            return Validated.of("", "Failed to filter Word content..\n" + Throwables.describe(e));
        }
    }

    Validated<String> cleanMsOfficeHtml(boolean keepMsWordStyles, boolean lowerCaseCellClass, String content) {
        try {
            content = MsOfficeHtmlCleaner.clean(content, keepMsWordStyles ? 0 : 1);

            if (keepMsWordStyles && lowerCaseCellClass) {
                // Group 2 is the class value up to whitespace or '>', quotes included, so
                // class=MsoNormal becomes class=msonormal.
                String patternName = "(class=)([^>\\s]*)";
                Pattern pattern = Pattern.compile(patternName);
                Matcher patternMatcher = pattern.matcher(content);
                StringBuffer sb = new StringBuffer();
                while (patternMatcher.find()) {
                    String str = patternMatcher.group(2).toLowerCase();
                    patternMatcher.appendReplacement(sb, patternMatcher.group(1) + str);
                }
                patternMatcher.appendTail(sb);
                content = sb.toString();
            }

            return importImages(content);
        } catch (Exception e) {
            return Validated.of("", "Failed to clean MS Office HTML.\n" + Throwables.describe(e));
        }
    }

    private static Validated<String> importImages(String content) throws MalformedURLException {

        // Content without an img tag is returned without scanning.
        if (content.toLowerCase().contains("<img")) {
            List<String> log = new LinkedList<>();
            String bsl = "\\";
            String slb = "/";
            String filesPrefix = "file:";
            boolean windows = Platform.getOperatingSystem() == OperatingSystem.WINDOWS;
            Hashtable<String, String> content2Import = new Hashtable<>();
            // Find out all image names first
            Pattern p = Pattern.compile("<img[^>]*src=\"(.*?)\"");

            Matcher m = p.matcher(content);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String fullImgName = m.group(1);
                // The extensionless name is taken before backslashes become slashes, so
                // importLocalFile sees the raw src while the cache key uses the slash form.
                String inputImgName = FileUtils.stripExtension(fullImgName);
                fullImgName = fullImgName.replace(bsl.charAt(0), slb.charAt(0));

                //Import a file that is stored in the local computer.
                if (fullImgName.startsWith(filesPrefix)) {
                    String inputImgExtension = FileUtils.getExtension(fullImgName);
                    String key = FileUtils.stripExtension(fullImgName);
                    // Each distinct image is copied once, and later tags with the same key reuse
                    // the stored URL.
                    if (!content2Import.containsKey(key)) {
                        Validated<File> imgFile = importLocalFile(inputImgName, inputImgExtension, windows);
                        content2Import.put(key, imgFile.value().toURI().toURL().toExternalForm());

                        log.addAll(imgFile.log());
                    }

                    inputImgName = Pattern.quote(inputImgName);
                    String newText = content2Import.get(key);
                    // The URL is escaped once here for replaceFirst and again below for
                    // appendReplacement, because both treat backslash and dollar specially.
                    newText = escapeReplacement(newText);
                    // The unquoted '.' between the name and the extension matches any single
                    // character.
                    Pattern replacePattern = Pattern.compile(inputImgName + "." + Pattern.quote(inputImgExtension));

                    String replace = replacePattern.matcher(m.group()).replaceFirst(newText);
                    replace = escapeReplacement(replace);
                    m.appendReplacement(sb, replace);
                }
            }
            m.appendTail(sb);
            return Validated.of(sb.toString(), log);
        } else {
            return Validated.of(content);
        }

    }

    /**
     * Backslashes are doubled before dollars are escaped, so the added escapes are not doubled
     * again; the escaped + still yields a literal +.
     */
    private static String escapeReplacement(String name) {
        String replace = name.replaceAll("\\\\", "\\\\\\\\");
        replace = replace.replaceAll("\\$", "\\\\\\$");
        return replace.replaceAll("\\+", "\\\\+");
    }

    private static Validated<File> importLocalFile(String imageName, String extension, boolean windows) {
        String tempName;
        File file;
        String fileName;

        if (imageName.indexOf("//") > 0) {
            tempName = imageName.substring(imageName.indexOf("//") + 2);
        } else if (imageName.startsWith("file:/")) {
            tempName = windows ? imageName.substring(6) : imageName.substring(5);
        } else {
            tempName = imageName.substring(8);
        }

        if (tempName.startsWith("localhost")) {
            tempName = tempName.substring(9);
        }

        fileName = tempName + '.' + extension;
        file = new File(fileName);

        // createTempFile adds its own unique part to this prefix. If anything fails, the original
        // file is returned with a log entry, so the src then points to it.
        String mediaFileName = randomName();
        try {
            File tempFile = File.createTempFile(mediaFileName, "." + extension);
            FileUtils.copyFile(file, tempFile);
            return Validated.of(tempFile);
        } catch (Exception e) {
            String log = "An exception occured renaming a file while importing from Word.\n" + Throwables.describe(e);
            return Validated.of(file, log);
        }
    }

    private static String randomName() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // 97 is 'a', so this produces eight random lowercase letters.
            sb.append((char) ((int) (Math.random() * 26) + 97));
        }
        String mediaFileName = sb.toString();
        return mediaFileName;
    }

}
