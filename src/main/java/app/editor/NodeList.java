/*
 * Holds the values of a JSON array in the order they were added, and they may be of any kind.
 * values() gives a read-only view of them, iterating yields only the JsonObject elements, and
 * toJson writes every value through the inherited write. Equality and hash follow the value list,
 * so two arrays holding equal values in the same order are equal.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** A JSON array; iterating gives its objects, values() all of its values. */
public final class NodeList extends JsonValue implements Iterable<JsonObject> {
  private final List<Object> values = new ArrayList<Object>();

  public void add(final Object value) {
    values.add(value);
  }

  public List<Object> values() {
    return Collections.unmodifiableList(values);
  }

  @Override
  public Iterator<JsonObject> iterator() {
    // Collects the objects into a new list, so the iterator skips every other value and does not
    // see values added after this call.
    final List<JsonObject> nodes = new ArrayList<JsonObject>();
    for (final Object value : values) {
      if (value instanceof JsonObject) {
        nodes.add((JsonObject) value);
      }
    }
    return nodes.iterator();
  }

  @Override
  public String toJson() {
    final StringBuilder out = new StringBuilder("[");
    for (final Object value : values) {
      // A length above 1 means something already follows the "[", so each value but the first is
      // preceded by a comma; an empty array gives "[]".
      if (out.length() > 1) {
        out.append(',');
      }
      write(value, out);
    }
    return out.append(']').toString();
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof NodeList && values.equals(((NodeList) other).values);
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }
}
