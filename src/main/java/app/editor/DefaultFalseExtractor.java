/*
 * Unwraps an optional boolean, giving false when it is empty.
 */
package app.editor;

final class DefaultFalseExtractor implements Function<Optional<Boolean>, Boolean> {
    @Override
    public final Boolean apply(Optional<Boolean> o) {
        return (Boolean) ((Optional) o).orElse(false);
    }
}
