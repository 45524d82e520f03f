/*
 * Assembles the ListOutputSpec returned when OK is pressed. The name and style come from the
 * ListEditor's suppliers, and the start and end bounds come from the row if there is one. Nothing
 * is cached, so each call reads the widgets' current state.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListBounds;
import com.lorvoria.editlive.java2.editor.lists.ListOutputSpec;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

final class ListSelectionSupplier extends Supplier<ListOutputSpec> {

    private Optional<ListRow> rows;
    private ListEditor editor;
    private ListControls controls;

    ListSelectionSupplier(Optional<ListRow> rows, ListEditor listEditor,
        ListControls transformationControls) {
        this.rows = rows;
        this.editor = listEditor;
        this.controls = transformationControls;
    }

    @Override
    public ListOutputSpec get() {
        ListSelectionSupplier env = this;
        // RowValueMapper reads the row's valueSupplier; with no row, as when the model has no
        // rows, both bounds are none.
        ListBounds values = env.rows.mapOr(new RowValueMapper(),
                ListBounds.of(Maybe.none(), Maybe.none()));

        ListOutputSpec sources = ListOutputSpec.of(env.editor.nameSupplier.get(),
            values.start, values.end,
            env.editor.styleSupplier.get());
        return sources;
    }

}
