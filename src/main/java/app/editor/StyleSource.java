package app.editor;

/**
 * Attribute sets implement this interface in order to expose their underlying storage.
 *
 * @see ResolvingAttributeSet
 */
public interface StyleSource {
    /**
     * Equal storages make two StyleSource sets equal in ResolvingAttributeSet.equals.
     */
    AttributeStorage getStorage();

    /** The storage, under the name AttributeEntries uses. */
    default AttributeStorage getSource() { return getStorage(); }
}
