package app.editor;

final class GroupIsSeparator implements Function {
    @Override
    public final Object apply(final Object o) {
        // Input must be a Group; the result is a boxed Boolean.
        return ((Group) o).kind == Group.Kind.SEPARATOR;
    }
}
