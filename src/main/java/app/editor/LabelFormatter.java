package app.editor;

import java.util.HashMap;
import java.util.Map;

/** Display names for element and style names: a recorded label wins over the name itself. */
public final class LabelFormatter {

  private final Map<String, String> labels = new HashMap<String, String>();

  public void addLabel(final String name, final String label) {
    // A later label for the same name replaces the earlier one.
    labels.put(name, label);
  }

  public String format(final String name) {
    final String label = labels.get(name);
    // A name with no label comes back unchanged.
    return label == null ? name : label;
  }
}
