package app.editor;

import com.lorvoria.editlive.ELJBean;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the spelling dictionary archive of the editor's language: {@code dictionaries/CODE.zip}
 * beside the editor's code, CODE being the dictionary code of the language.
 */
public final class LocaleLookup {
  private final Map<Locale, String> codes;
  private final String defaultCode;

  private LocaleLookup(final Map<Locale, String> codes, final String defaultCode) {
    this.codes = codes;
    this.defaultCode = defaultCode;
  }

  /** Codes by locale; a language none of them names takes the default code. */
  public static LocaleLookup parserFor(final Map<Locale, String> codes, final String defaultCode) {
    return new LocaleLookup(codes, defaultCode);
  }

  /** The archive of the editor's language (its full locale first, then the language alone). */
  public Parser<URL> of(final ELJBean bean) {
    // Lookup order: the full locale (pt_BR), then its language alone (pt), then the default code.
    final Locale locale = Messages.getLocale();
    String code = codes.get(locale);
    if (code == null) {
      code = codes.get(new Locale(locale.getLanguage()));
    }
    if (code == null) {
      code = defaultCode;
    }
    // Without a context there is no code base, so the lookup fails rather than building a relative
    // URL.
    final URL codeBase = bean.getContext() == null ? null : bean.getContext().getCodeBase();
    if (codeBase == null) {
      return Parser.fail("No code base to find the dictionary " + code + " at.");
    }
    try {
      final URL url = new URL(codeBase, "dictionaries/" + code + ".zip");
      return Parser.ofWithMessage(url, "Dictionary for " + locale + ": " + url);
    } catch (MalformedURLException e) {
      return Parser.fail("Unable to make the URL of the dictionary " + code + ": " + e.getMessage());
    }
  }
}
