package app.editor;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/** Turns JSON into the flat maps and lists the editor reads. */
public final class JsonConverter {
  private static final Log log = LogFactory.getLog(JsonConverter.class);

  private JsonConverter() {
  }

  /** Each name with its value as text (numbers as written, objects and arrays as JSON); nulls are left out. */
  public static Map<String, String> convert(final JsonObject node) {
    final Map<String, String> map = new LinkedHashMap<String, String>();
    for (final String key : node.keys()) {
      final Object value = node.get(key);
      // toPlainString writes no exponent: a value read from "1e3" gives "1000", where toString
      // would give "1E+3".
      if (value instanceof BigDecimal) {
        map.put(key, ((BigDecimal) value).toPlainString());
      } else if (value != null) {
        // A nested object gives its JSON here, since JsonValue.toString returns toJson.
        map.put(key, value.toString());
      }
    }
    return map;
  }

  /** The JSON array in the text; any other text logs the message and gives an empty list. */
  public static NodeList parseJson(final String json, final String message) {
    try {
      final Object value = JsonParsers.read(json);
      if (value instanceof NodeList) {
        return (NodeList) value;
      }
      log.warn(message + " (not a JSON array)");
    } catch (IllegalArgumentException e) {
      log.warn(message + " (" + e.getMessage() + ")");
    }
    return new NodeList();
  }
}
