package app.editor;

import java.math.BigDecimal;
import java.util.Date;

/** A JSON object or array; its scalars are String, BigDecimal, Boolean and null. */
public abstract class JsonValue {

  public abstract String toJson();

  @Override
  public String toString() {
    // String concatenation and toString of a nested value give JSON text.
    return toJson();
  }

  /** Writes a value as JSON; a Date is written as an XML date string, other objects as strings. */
  static void write(final Object value, final StringBuilder out) {
    if (value == null) {
      out.append("null");
    } else if (value instanceof JsonValue) {
      out.append(((JsonValue) value).toJson());
    } else if (value instanceof BigDecimal || value instanceof Boolean || value instanceof Integer
        || value instanceof Long) {
      // Written through toString; a BigDecimal may come out as "1E+3", a form JSON accepts.
      out.append(value);
    } else if (value instanceof Date) {
      // Instant.toString is the ISO-8601 form in UTC, ending in "Z".
      quote(((Date) value).toInstant().toString(), out);
    } else {
      // Strings and any other object are written as their quoted toString.
      quote(value.toString(), out);
    }
  }

  private static void quote(final String text, final StringBuilder out) {
    out.append('"');
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      switch (c) {
        case '"': out.append("\\\""); break;
        case '\\': out.append("\\\\"); break;
        // Escaping '/' keeps "</" out of the output: "</b>" is written as "<\/b>".
        case '/': out.append("\\/"); break;
        case '\n': out.append("\\n"); break;
        case '\r': out.append("\\r"); break;
        case '\t': out.append("\\t"); break;
        case '\b': out.append("\\b"); break;
        case '\f': out.append("\\f"); break;
        default:
          if (c < 0x20) {
            out.append(String.format("\\u%04x", (int) c));
          } else {
            out.append(c);
          }
      }
    }
    out.append('"');
  }
}
