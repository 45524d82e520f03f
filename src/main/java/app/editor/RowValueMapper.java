/*
 * Turns a ListRow into its current ListBounds by calling the row's valueSupplier.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListBounds;

final class RowValueMapper implements Function<ListRow, ListBounds> {

    @Override
    public ListBounds apply(ListRow row) {
        return row.valueSupplier.get();
    }

}
