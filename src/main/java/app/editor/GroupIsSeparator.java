/*
 * Reports true only for groups whose kind is SEPARATOR.
 */
package app.editor;

final class GroupIsSeparator implements Function<Group<?>, Boolean> {
    @Override
    public final Boolean apply(final Group<?> o) {
        return ((Group) o).kind == Group.Kind.SEPARATOR;
    }
}
