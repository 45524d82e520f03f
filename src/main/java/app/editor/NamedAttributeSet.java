/*
 * MapAttributeSet whose toString returns its construction name, which
 * AttributeSetFactory.createLike reads to create a same-named blank set.
 */
package app.editor;

public final class NamedAttributeSet extends MapAttributeSet {
    private String name;

    public NamedAttributeSet(String name) {
	this.name = name;
    }

    @Override
    public final String toString() {
	return name;
    }
}
