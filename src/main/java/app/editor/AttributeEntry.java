package app.editor;

/** One key and its value, as read out of an attribute set. */
public interface AttributeEntry {
    Object getKey();

    Object getValue();
}
