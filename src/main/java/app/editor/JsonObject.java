/*
 * Holds a JSON object's members in the order they were first put and writes them back as compact
 * JSON text; equality and hash compare the members as a map, so order does not count there.
 */
package app.editor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A JSON object: named values in the order they were put. */
public final class JsonObject extends JsonValue {
  private final Map<String, Object> values = new LinkedHashMap<String, Object>();

  public Object get(final String name) {
    return values.get(name);
  }

  /**
   * Putting a name that is already there replaces its value but keeps its first position.
   */
  public void put(final String name, final Object value) {
    values.put(name, value);
  }

  public Set<String> keys() {
    return values.keySet();
  }

  @Override
  public String toJson() {
    final StringBuilder out = new StringBuilder("{");
    for (final Map.Entry<String, Object> entry : values.entrySet()) {
      // Only the opening brace means no member yet; every later member is preceded by a comma.
      if (out.length() > 1) {
        out.append(',');
      }
      write(entry.getKey(), out);
      out.append(':');
      write(entry.getValue(), out);
    }
    return out.append('}').toString();
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof JsonObject && values.equals(((JsonObject) other).values);
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }
}
