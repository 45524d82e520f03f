/*
 * Builds a TableUtils around a newly created TableEditor.
 */
package app.editor;

public final class TableUtilsFactory
{
    public static TableUtils create()
    {
        final TableEditor handler = new TableEditor();
        return new TableUtils(handler);
    }
}
