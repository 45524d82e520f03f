/*
 * Parses JSON text by recursive descent with one cursor, pos, shared by all the reading methods:
 * each starts at pos and leaves it just past what it read. read reads one value and then allows
 * only whitespace after it; parse wraps read, turning its IllegalArgumentException, which carries
 * the cursor offset, into a failed Parser and rejecting any value that is not an object.
 */
package app.editor;

import java.math.BigDecimal;

/** Reads JSON text (RFC 8259) into JsonObject objects, NodeList arrays and String, BigDecimal, Boolean, null. */
public final class JsonParsers {
  private final String text;
  private int pos;

  private JsonParsers(final String text) {
    this.text = text;
  }

  /** The JSON object in the text; fails with a message when the text is no JSON object. */
  public static Parser<JsonValue> parse(final String text) {
    try {
      final Object value = read(text);
      return value instanceof JsonObject ? Parser.<JsonValue>of((JsonObject) value) : Parser.<JsonValue>fail("JSON is not an object");
    } catch (IllegalArgumentException e) {
      return Parser.fail("Invalid JSON: " + e.getMessage());
    }
  }

  /**
   * The value of the whole text.
   * @throws IllegalArgumentException when the text is not JSON
   */
  public static Object read(final String text) {
    if (text == null) {
      throw new IllegalArgumentException("no text");
    }
    final JsonParsers reader = new JsonParsers(text);
    final Object value = reader.value();
    reader.skipSpace();
    // E.g. "{} x" fails here, at offset 3.
    if (reader.pos < text.length()) {
      throw reader.error("text after the value");
    }
    return value;
  }

  private Object value() {
    skipSpace();
    if (pos >= text.length()) {
      throw error("unexpected end");
    }
    final char c = text.charAt(pos);
    if (c == '{') {
      return object();
    } else if (c == '[') {
      return array();
    } else if (c == '"') {
      return string();
    } else if (text.startsWith("true", pos)) {
      pos += 4;
      return Boolean.TRUE;
    } else if (text.startsWith("false", pos)) {
      pos += 5;
      return Boolean.FALSE;
    } else if (text.startsWith("null", pos)) {
      pos += 4;
      return null;
    }
    // Anything else is tried as a number; a stray character fails there with "value expected".
    return number();
  }

  private JsonObject object() {
    final JsonObject node = new JsonObject();
    pos++;
    skipSpace();
    // An empty object is accepted only as "{}"; a comma before "}" fails with "name expected".
    if (peek() == '}') {
      pos++;
      return node;
    }
    while (true) {
      skipSpace();
      if (peek() != '"') {
        throw error("name expected");
      }
      final String name = string();
      skipSpace();
      expect(':');
      node.put(name, value());
      skipSpace();
      if (peek() == ',') {
        pos++;
      } else {
        expect('}');
        return node;
      }
    }
  }

  private NodeList array() {
    final NodeList list = new NodeList();
    pos++;
    skipSpace();
    // A trailing comma, as in "[1,]", fails in number() with "value expected".
    if (peek() == ']') {
      pos++;
      return list;
    }
    while (true) {
      list.add(value());
      skipSpace();
      if (peek() == ',') {
        pos++;
      } else {
        expect(']');
        return list;
      }
    }
  }

  private String string() {
    final StringBuilder out = new StringBuilder();
    pos++;
    while (true) {
      if (pos >= text.length()) {
        throw error("unterminated string");
      }
      final char c = text.charAt(pos++);
      if (c == '"') {
        return out.toString();
      } else if (c != '\\') {
        out.append(c);
      } else {
        // A backslash at the very end of the text becomes a space, which hits the default case and
        // fails as a bad escape.
        final char e = pos < text.length() ? text.charAt(pos++) : ' ';
        switch (e) {
          case '"': case '\\': case '/': out.append(e); break;
          case 'b': out.append('\b'); break;
          case 'f': out.append('\f'); break;
          case 'n': out.append('\n'); break;
          case 'r': out.append('\r'); break;
          case 't': out.append('\t'); break;
          case 'u':
            if (pos + 4 > text.length()) {
              throw error("bad escape");
            }
            try {
              // The four characters are parsed as hexadecimal and appended as one char, e.g.
              // "0041" gives 'A'.
              out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
            } catch (NumberFormatException ex) {
              throw error("bad escape");
            }
            pos += 4;
            break;
          default:
            throw error("bad escape");
        }
      }
    }
  }

  private BigDecimal number() {
    final int start = pos;
    // Takes the longest run of number characters and lets BigDecimal judge it, so "1.5e3" gives
    // 1.5E+3 and a lone "-" fails.
    while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
      pos++;
    }
    try {
      return new BigDecimal(text.substring(start, pos));
    } catch (NumberFormatException e) {
      // The cursor goes back to the number's start so the error reports where the bad value began.
      pos = start;
      throw error("value expected");
    }
  }

  private char peek() {
    return pos < text.length() ? text.charAt(pos) : '\0';
  }

  private void expect(final char c) {
    if (peek() != c) {
      throw error("'" + c + "' expected");
    }
    pos++;
  }

  private void skipSpace() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
  }

  /**
   * Returned rather than thrown, so callers write throw error(...) and each branch visibly ends
   * there.
   */
  private IllegalArgumentException error(final String what) {
    return new IllegalArgumentException(what + " at " + pos);
  }
}
