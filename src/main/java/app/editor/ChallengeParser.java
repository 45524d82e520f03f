package app.editor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Reads the scheme and the parameters of an authentication challenge. */
public final class ChallengeParser {

  private ChallengeParser() {
  }

  /** The scheme in lower case: "basic" for {@code Basic realm="x"}. */
  public static String parseScheme(final String challenge) {
    // A null, empty or all-whitespace challenge throws rather than giving an empty scheme.
    if (challenge == null || challenge.trim().isEmpty()) {
      throw new ChallengeException("Empty challenge");
    }
    final String text = challenge.trim();
    // Only a space ends the scheme; a challenge with no space is all scheme.
    final int space = text.indexOf(' ');
    return (space < 0 ? text : text.substring(0, space)).toLowerCase(Locale.ENGLISH);
  }

  /**
   * The name=value parameters after the scheme, names in lower case and quotes removed: {realm=x,
   * qop=auth} for {@code Digest realm="x", qop="auth"}. A bare token (NTLM's) is no parameter.
   */
  public static Map<String, String> parseParameters(final String challenge) {
    final Map<String, String> params = new HashMap<String, String>();
    final String text = challenge.trim();
    final int space = text.indexOf(' ');
    if (space < 0) {
      return params;
    }
    int i = space + 1;
    final int end = text.length();
    while (i < end) {
      // Skips the commas and whitespace between parameters.
      while (i < end && (text.charAt(i) == ',' || Character.isWhitespace(text.charAt(i)))) {
        i++;
      }
      final int nameStart = i;
      while (i < end && text.charAt(i) != '=' && text.charAt(i) != ',') {
        i++;
      }
      final String name = text.substring(nameStart, i).trim().toLowerCase(Locale.ENGLISH);
      // A token with no '=' (NTLM's, or "a" in "a, b=c") is dropped, and the scan goes on from the
      // comma.
      if (i >= end || text.charAt(i) == ',') {
        continue;
      }
      i++;
      final StringBuilder value = new StringBuilder();
      if (i < end && text.charAt(i) == '"') {
        for (i++; i < end && text.charAt(i) != '"'; i++) {
          // A backslash keeps the next character as it is: "a\"b" gives a"b. A quote that is never
          // closed runs to the end.
          if (text.charAt(i) == '\\' && i + 1 < end) {
            i++;
          }
          value.append(text.charAt(i));
        }
        // Steps over the closing quote.
        i++;
      } else {
        for (; i < end && text.charAt(i) != ','; i++) {
          value.append(text.charAt(i));
        }
      }
      if (!name.isEmpty()) {
        // A repeated name keeps its last value; values are trimmed, quoted ones too.
        params.put(name, value.toString().trim());
      }
    }
    return params;
  }
}
