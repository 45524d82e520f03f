package app.editor;

/** Keys the editor keeps in attribute sets for its own use; they are never written out. */
public final class AttributeKeys {
    /** The cached ViewAttributeSet of an element. */
    public static final Object VIEW = new Key("view");

    /**
     * Holds constants only.
     */
    private AttributeKeys() {
    }

    /**
     * Equality is by identity, so only the VIEW instance matches; another Key named "view" would
     * be a different key.
     */
    private static final class Key {
        private final String name;

        Key(final String name) {
            this.name = name;
        }

        /**
         * The name is only for printing sets.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
