package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.model.html.SectionTag;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Manages access to message strings in the language bundle for internationalisation.
 */
public class Messages {

    private static final Log log = LogFactory.getLog(Messages.class);

    /**
     * When false, a missing key gives null instead of a lookup in the English bundle.
     */
    private static boolean missingResourceLogging = true;

    /**
     * Fallback approach, only used when standard english version doesn't include it.
     */
    private static final Map<Class<?>, ResourceBundle> fallbackBundles = new HashMap<Class<?>, ResourceBundle>(0);

    /**
     * The default locale, used as a backup if languageOverride is not defined.
     */
    private static Locale currentLocale;

    static {
        currentLocale = Locale.getDefault();
    }

    /**
     * The current overridden language (or null for default system language)
     */
    private static String languageOverride = null;

    /**
     * The currently loaded bundles.
     */
    private static final Map<Class<?>, ResourceBundle> bundles = new HashMap<Class<?>, ResourceBundle>(10);

    /**
     * Class owning the standard ELJStrings file. This is loaded as a fallback
     * to provide English Language strings if no others are provided.
     */
    private static final Class<Messages> ownerClass = Messages.class;

    /**
     * Prepend string message keys if true to aid discovery of the key.
     */
    private static boolean prefixEnabled = false;

    /**
     * Section icons, cached for speed.
     */
    private static final EnumMap<SectionTag, ImageIcon> sectionIcons = new EnumMap<SectionTag, ImageIcon>(SectionTag.class);

    /**
     * Supported languages
     */
    private static final List<String> supportedLanguages = Collections.unmodifiableList(Arrays.asList(new String[]{
            "ar", "ca", "cs", "da", "de", "el", "es", "fa", "fi", "fr", "he",
            "hr", "hu", "it", "ja", "kk", "ko", "nl", "nb", "pl",
            "pt", // Brazilian Portuguese
            "pt_pt", // Portuguese Portuguese
            "ro",
            "ru", "sk", "sl", "sv", "th", "tr", "uk", "zh",
            "zh_tw"  // Traditional Chinese
    }));

    /**
     * Private constructor to enable static access only.
     */
    private Messages() {
        // restrict instantiation
    }

    /**
     * Return the appropriate message string for the supplied ID from the
     * appropriate resource bundle.
     */
    public static String getMessage(int messageId) {
        return getMessage(messageId, ownerClass);
    }

    public static String getMessage(int messageId, Class<?> clazz) {
        ResourceBundle bundle = getBundle(clazz, null, bundles);
        try {
            // Message ids are integer keys stored as strings in the properties files.
            String msg = bundle.getString(String.valueOf(messageId));
            if (prefixEnabled) {
                int index;
                // With prefixing on, the id goes after an opening paragraph tag so HTML messages
                // still render. For example "<p>Save" becomes "<p>12: Save".
                if ((index = msg.indexOf("<p")) >= 0) {
                    int endPos = msg.indexOf('>', index);
                    return msg.substring(0, endPos + 1) + messageId + ": " + msg.substring(endPos + 1);
                } else {
                    return messageId + ": " + msg;
                }
            } else {
                return msg;
            }
        } catch (MissingResourceException mre) {
            return getFallbackMessage(messageId, clazz);
        }
    }

    /**
     * Return the appropriate message string for the supplied ID from the
     * appropriate resource bundle, inserting the passed string into any
     * placeholders if required.
     */
    public static String getMessage(final int messageId, final String argument) {
        return formatMessage(messageId, new String[]{argument}, ownerClass);
    }

    /** Short name for getMessage(int), used by the menu and dialog code. */
    public static String get(int messageId) {
        return getMessage(messageId);
    }

    public static String get(int messageId, String argument) {
        return getMessage(messageId, argument);
    }

    public static String getMessage(int messageId, String[] argumentSet) {
        return formatMessage(messageId, argumentSet, ownerClass);
    }

    public static String formatMessage(int messageId, String[] argumentSet, Class<?> clazz) {
        String pattern = getMessage(messageId, clazz);
        // Apostrophes and braces in a pattern follow MessageFormat rules, and a null pattern from
        // the fallback is passed on unchanged.
        return MessageFormat.format(pattern, (Object[]) argumentSet);
    }

    /**
     * Synchronized because the bundle maps are shared, non-thread-safe HashMaps.
     */
    private static synchronized ResourceBundle getBundle(Class<?> clazz, String bFileName, Map<Class<?>, ResourceBundle> bundleMap) {
        ResourceBundle bundle = bundleMap.get(clazz);
        if (bundle == null) {
            if (bFileName == null) {
                bFileName = null;
                // Order of choice: the override language, then the current locale, then the
                // English default file.
                if (languageOverride != null) {
                    bFileName = localeResourceName(languageOverride);
                }
                if (bFileName == null) {
                    bFileName = localeResourceName(getLocale().toString());
                }
                if (bFileName == null) {
                    bFileName = "ELJStrings.properties";   // no language specific resources found
                }
            }
            bundle = loadBundle(clazz, bFileName);
            // A null bundle from a failed load is cached too, so the load is not retried until the
            // cache is cleared.
            bundleMap.put(clazz, bundle);
        }
        return bundle;
    }

    /**
     * Provide a fallback message when the standard approach fails.
     */
    private static String getFallbackMessage(int key, Class<?> clazz) {
        // Disabled logging also disables the fallback, so null is returned.
        if (missingResourceLogging) {
            log.debug("Missing resource: " + key);
        } else
            return null;
        ResourceBundle fallbackBundle = getBundle(clazz, "ELJStrings.properties", fallbackBundles);
        try {
            return fallbackBundle.getString(String.valueOf(key));
        } catch (MissingResourceException mre) {
            // A key missing from English as well gives an empty string, not an exception.
            return "";
        }
    }

    /**
     * Loads the named bundle, returning null if it cannot be initialised.
     */
    private static ResourceBundle loadBundle(Class<?> clazz, String bFileName) {
        try {
            return loadBundleWithFallback(clazz, bFileName);
        } catch (Exception ex) {
            log.error("Failed to initialise languages properties.", ex);
            return null;
        }
    }

    private static ResourceBundle loadBundleWithFallback(Class<?> clazz, String bFileName) throws IOException {
        try {
            return openBundle(clazz, bFileName);
        } catch (Throwable ex) {
            log.error("Unable to load language strings, falling back to english");
            log.debug("Exception while loading " + bFileName, ex);
            return openBundle(clazz, "ELJStrings.properties");
        }
    }

    private static ResourceBundle openBundle(Class<?> clazz, String bFileName) throws IOException {
        if (log.isDebugEnabled()) {
            log.debug("Loading language strings from file " + bFileName + " as a resource of class " + clazz.getName());
        }
        InputStream properties = clazz.getResourceAsStream(bFileName);

        // For the owner class, also try the absolute resource path.
        if (null == properties && clazz == ownerClass) {
            // For Messages only, the absolute /e/ path is tried when the class-relative resource
            // is not found.
            properties = ownerClass.getResourceAsStream("/e/" + bFileName);
        }

        try {
            return new PropertyResourceBundle(properties);
        } finally {
            if (properties != null) {
                properties.close();
            }
        }
    }

    /**
     * Returns appropriate resource name for supplied locale.
     * Returns null if no language specific resource file found.
     */
    private static String localeResourceName(String locale) {
        // Matching tries the whole locale first, then just the language. For example "de_CH" is
        // not listed, so it becomes "de".
        locale = normalizeLanguage(locale);
        // check for complete match first
        if (supportedLanguages.contains(locale)) {
            return "ELJStrings_" + locale + ".properties";
        }
        // sub in language only
        if (locale.indexOf('_') > 0) {
            locale = locale.substring(0, locale.indexOf('_'));
        }
        if (supportedLanguages.contains(locale)) {
            return "ELJStrings_" + locale + ".properties";
        }
        return null;   // locale not supported
    }

    private static String normalizeLanguage(String locale) {
        locale = locale.toLowerCase();

        // special handling for traditional chinese
        if ("zh_hk".equals(locale)) {
            locale = "zh_tw";
        }

        // special handling for Hebrew
        if ("iw".equals(locale)) {
            locale = "he";
        }

        // special handling for Norwegian Bokmal
        if ("no".equals(locale) || "nn".equals(locale) || "nn_no".equals(locale)) {
            locale = "nb";
        }
        return locale;
    }

    /**
     * Return the Locale:
     * either default system locale or 
     * a custom locale if one has been set using the setLanguage method
     * It is advisable to use the getLanguage method to get the desired language.
     *
     * @see #getLanguage()
     */
    public static Locale getLocale() {

        // Each call re-parses the override and stores the result, so getLocale updates
        // currentLocale.
        if (languageOverride != null)
            currentLocale = LocaleParser.parse(languageOverride);
        return currentLocale;
    }

    /**
     * Set the current language code.
     * If the string ends with '+' then the string key is prefixed with
     * to the language strings.
     *
     * @param language Language code for the language to use.
     */
    public static void setLanguage(String language) {
        // A null language is ignored and the current settings are kept.
        if (language != null) {
            // A trailing "+" turns on id prefixing and is removed from the language code. For
            // example "fr+" gives "fr".
            if (language.endsWith("+")) {
                prefixEnabled = true;
                languageOverride = language.substring(0, language.length() - 1);
            } else {
                prefixEnabled = false;
                languageOverride = language;
            }
            // Cached bundles and section icons depend on the language, so they are dropped before
            // the new strings are read.
            bundles.clear();
            sectionIcons.clear();

            // re-initialise the alert dialog buttons with new language values
            UIManager.put("OptionPane.cancelButtonText", getMessage(29, ownerClass));
            UIManager.put("OptionPane.noButtonText", getMessage(348, ownerClass));
            UIManager.put("OptionPane.okButtonText", getMessage(200, ownerClass));
            UIManager.put("OptionPane.yesButtonText", getMessage(347, ownerClass));

            String lang = getLanguage();
            // Desktop hints are disabled for every language except the ones in this list.
            boolean disableDesktopHints = !("ar".equals(lang) || "fa".equals(lang) || "he".equals(lang) || "ja".equals(lang) || "ko".equals(lang) || "th".equals(lang) || "zh".equals(lang) || "zh_tw".equals(lang));
            Fonts.enableDesktopHints(disableDesktopHints);
        }
    }

    /**
     * Replaces the main bundle until the next setLanguage clears the cache.
     */
    public static void registerBundle(ResourceBundle bundle) {
        bundles.put(ownerClass, bundle);
    }

    public static String getLanguage() {
        String lang = languageOverride != null ? languageOverride : currentLocale.getLanguage();

        // special handling for traditional chinese
        // ZH_HK is Traditional Chinese, spoken in Hong Kong
        // ZH_TW is Traditional Chinese, spoken in Taiwan
        lang = normalizeLanguage(lang);
        if (supportedLanguages.contains(lang)) {
            return lang;
        }
        // Unsupported languages are reported as English.
        return "en";
    }

    /**
     * Gets the icon for the supplied section style.
     *
     * @param sectionTag section to get the icon for
     * @return the icon
     */
    public static ImageIcon getSectionIcon(SectionTag sectionTag) {
        ImageIcon sectionIcon = sectionIcons.get(sectionTag);
        // Icons are rendered once per tag and cached until the language changes.
        if (sectionIcon == null) {
            String tag = SectionStyle.forTag(sectionTag).getLabel();
            final BufferedImage image = ImageRenderer.render(tag, Color.GRAY, Color.WHITE, Fonts.getCaptionFont(), ImmutableInsets.of(1, 3, 1, 3), Optional.of(HtmlAttribute.of(Color.GRAY, new BasicStroke(1))));
            ImageIcon icon = new ImageIcon(image);
            sectionIcons.put(sectionTag, icon);
            sectionIcon = icon;
        }
        return sectionIcon;
    }
}
