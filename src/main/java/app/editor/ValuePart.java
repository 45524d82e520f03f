/*
 * Parses a header value into elements. parse splits the header on commas, then each element on
 * semicolons, with split skipping separators inside double quotes. The first pair of an element
 * becomes its name and value, and the remaining pairs become its parameters, with values unquoted.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a header value: {@code text/html; charset=utf-8} is the element "text/html" with
 * the parameter charset; elements are separated by commas outside quotes.
 */
public final class ValuePart {

  private final String name;
  private final String value;
  private final List<NamedValue> parameters;

  private ValuePart(final String name, final String value, final List<NamedValue> parameters) {
    this.name = name;
    this.value = value;
    this.parameters = parameters;
  }

  public String getName() {
    return name;
  }

  /** The value after '=', null when the element has none. */
  public String getValue() {
    return value;
  }

  /** The parameter's value, null when missing; names are compared without case. */
  public String getParameter(final String parameterName) {
    for (final NamedValue parameter : parameters) {
      if (parameter.getName().equalsIgnoreCase(parameterName)) {
        return parameter.getValue();
      }
    }
    return null;
  }

  public static ValuePart[] parse(final String header) throws DavException {
    final List<ValuePart> parts = new ArrayList<ValuePart>();
    if (header != null) {
      for (final String element : split(header, ',')) {
        final List<NamedValue> pairs = new ArrayList<NamedValue>();
        for (final String pair : split(element, ';')) {
          final int eq = pair.indexOf('=');
          pairs.add(eq < 0 ? new NamedValue(pair.trim(), null)
              : new NamedValue(pair.substring(0, eq).trim(), unquote(pair.substring(eq + 1).trim())));
        }
        if (!pairs.isEmpty() && !pairs.get(0).getName().isEmpty()) {
          // The parameters are a subList view over pairs, which nothing else holds.
          parts.add(new ValuePart(pairs.get(0).getName(), pairs.get(0).getValue(),
              pairs.subList(1, pairs.size())));
        }
      }
    }
    return parts.toArray(new ValuePart[parts.size()]);
  }

  private static List<String> split(final String text, final char separator) throws DavException {
    final List<String> pieces = new ArrayList<String>();
    boolean quoted = false;
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      // Every '"' flips the quoted state, whatever character comes before it.
      if (c == '"') {
        quoted = !quoted;
      } else if (c == separator && !quoted) {
        pieces.add(text.substring(start, i));
        start = i + 1;
      }
    }
    // An odd number of quotes fails the whole header rather than giving partial parts.
    if (quoted) {
      throw new DavException("Unterminated quote in header value: " + text);
    }
    // This keeps the text after the last separator. Blank pieces are then removed, so "a,,b" gives
    // "a" and "b". Surrounding spaces stay and are trimmed later in parse.
    pieces.add(text.substring(start));
    final List<String> nonEmpty = new ArrayList<String>();
    for (final String piece : pieces) {
      if (!piece.trim().isEmpty()) {
        nonEmpty.add(piece);
      }
    }
    return nonEmpty;
  }

  private static String unquote(final String text) {
    // Only one pair of enclosing quotes is stripped. The length check leaves a lone '"' as it is.
    return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")
        ? text.substring(1, text.length() - 1) : text;
  }
}
