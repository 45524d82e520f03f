/*
 * Builds the start/end numbering row for the list dialog: two labels and two NumberFields. A
 * RowChangeListener is created for these widgets and run once with the model's list state, and it
 * is also kept as the row's changeListener for later states. Starting values are filled from the
 * model only when the list is ordered. The valueSupplier reads both fields whenever it is called,
 * turning an empty field into Maybe.none().
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListBounds;
import com.lorvoria.editlive.java2.editor.lists.ListDialogModel;
import com.lorvoria.editlive.java2.editor.lists.ListState;
import com.lorvoria.editlive.java2.editor.lists.ListType;
import com.lorvoria.editlive.java2.editor.lists.Maybe;
import com.lorvoria.editlive.java2.editor.lists.NumberField;

import javax.swing.JLabel;

public final class ListRow {

    public final JLabel startLabel;
    public final NumberField startList;

    public final JLabel endLabel;
    public final NumberField endList;

    /**
     * Reads the fields when get() is called, not when the row is made, so it sees what the user
     * has typed.
     */
    public final Supplier<ListBounds> valueSupplier;
    /**
     * The same RowChangeListener that createRow applies to the initial state.
     */
    public final Consumer<ListState> changeListener;

    private ListRow(JLabel startLabel, NumberField startList,
        JLabel endLabel, NumberField endList,
        Supplier<ListBounds> valueSupplier,
        Consumer<ListState> changeListener)
    {
        this.startLabel = startLabel;
        this.startList = startList;

        this.endLabel = endLabel;
        this.endList = endList;

        this.valueSupplier = valueSupplier;
        this.changeListener = changeListener;
    }

    /**
     * Creates the start/end row editor widget.
     *
     * @param model List model of interest.
     * @return Created list row.
     */
    public static ListRow createRow(ListDialogModel model) {
        // If the list has numbering, then permit the user to edit the numbering.
        JLabel startLabel = ComponentFactory.createLabel(Messages.getMessage(342));
        final NumberField startList = new NumberField(4);
        JLabel endLabel = ComponentFactory.createLabel(Messages.getMessage(343));
        final NumberField endList = new NumberField(4);

        RowChangeListener controller = new RowChangeListener(startList, endList,
            startLabel, endLabel);
        // Applies the starting list state to the fields and labels before any starting values are
        // filled in.
        controller.onChange(model.listState);

        // Fill startValues and endValues for an ordered list.
        fillList(startList, model, model.startValues);
        // Each field is filled on its own, so a missing start value does not stop the end value
        // from being set.
        fillList(endList, model, model.endValues);

        ListRow row = new ListRow(startLabel, startList,
            endLabel, endList,
            new Supplier<ListBounds>() { public ListBounds get() {
                // Example: start field holds 3 and end field is empty, giving
                // ListBounds.of(Maybe.some(3), Maybe.none()).
                ListBounds rv = ListBounds.of(
                    startList.getValue().mapOr(new Function<Integer, Maybe<Integer>>() { public Maybe<Integer> apply(Integer value) { return Maybe.some(value); }}, Maybe.<Integer>none()),
                    endList.getValue().mapOr(new Function<Integer, Maybe<Integer>>() { public Maybe<Integer> apply(Integer value) { return Maybe.some(value); }}, Maybe.<Integer>none())
                );
                return rv;
            }},
            controller);
        return row;
    }

    private static void fillList(final NumberField rowList, ListDialogModel model, Optional<Integer> values) {
        // Runs at most once, and only when the Optional holds a value.
        for (int value : values) {
            // Values for unordered lists are skipped, so their fields keep only what the
            // controller set.
            if (model.listState.type == ListType.ol) {
                rowList.setValue(value);
            }
        }
    }

}
