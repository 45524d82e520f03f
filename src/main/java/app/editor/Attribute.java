/*
 * Immutable name/value pair compared by value, with both parts required non-null at construction.
 * valueExtractor lets callers map a collection of attributes to their values, as SimpleAttributes
 * does after a name lookup.
 */
package app.editor;

public final class Attribute {

    public static final Function<Attribute, String> valueExtractor = new Function<Attribute, String>() {
        @Override
        public String apply(Attribute from) {
            return from.value;
        }
    };
    public final String name;
    public final String value;

    /**
     * Private so instances come only through of(); the null checks mean equals and hashCode can
     * dereference both fields without guards.
     */
    private Attribute(String name, String value) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(value);
        this.name = name;
        this.value = value;
    }

    public static Attribute of(String name, String value) {
        return new Attribute(name, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Attribute attribute = (Attribute) o;

        if (!name.equals(attribute.name)) {
            return false;
        } else if (!value.equals(attribute.value)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: name "a" (hash 97) and value "" (hash 0) give 31 * 97 + 0 = 3007.
        return 31 * name.hashCode() + value.hashCode();
    }

    @Override
    public String toString() {
        return "Attribute key: " + name + ", Value: " + value;
    }
}
