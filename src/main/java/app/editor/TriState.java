/*
 * Three-way setting: TRUE and FALSE carry a present Boolean, AUTO an empty Optional.
 */
package app.editor;

public enum TriState {
    TRUE(Optional.of(true)),
    FALSE(Optional.of(false)),
    AUTO(Optional.<Boolean>empty());
    private final Optional<Boolean> value;

    private TriState(final Optional<Boolean> value) {
        this.value = value;
    }

    public final Optional<Boolean> getValue() {
        return value;
    }
}
