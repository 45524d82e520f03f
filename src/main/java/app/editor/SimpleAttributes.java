/*
 * Wraps an attribute list for case-insensitive lookup by name and read-only access; get and items
 * simply delegate to findMatching and getAttributes.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

public final class SimpleAttributes {

    private final List<Attribute> attributes;

    private SimpleAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public static SimpleAttributes of(List<Attribute> attributes) {
        return new SimpleAttributes(attributes);
    }


    /**
     * Finds the first attribute whose name equals key.toString() ignoring case, and returns its
     * value only if NonEmptyString.parser accepts it. A later attribute with the same name is not
     * consulted even when the first one's value is rejected. A null key throws
     * NullPointerException at toString.
     */
    public Optional<NonEmptyString> findMatching(final Object key) {
        final String name = key.toString();
        final Optional<NonEmptyString> firstSuccessfulAttr = Iterables.findFirst(new Function<Attribute, Boolean>() {
            @Override
            public Boolean apply(Attribute from) {
                return from.name.equalsIgnoreCase(name);
            }
        }, attributes).map(Attribute.valueExtractor).flatMap(NonEmptyString.parser);
        return firstSuccessfulAttr;
    }

    @Override
    public String toString() {
        return "Simple Attrs{" +
                "attributes=" + attributes +
                '}';
    }

    public List<Attribute> getAttributes() {
        return Collections.unmodifiableList(attributes);
    }

    // Other names under which callers use findMatching and getAttributes.

    public Optional<NonEmptyString> get(final Object key) {
        return findMatching(key);
    }

    public List<Attribute> items() {
        return getAttributes();
    }
}
