/*
 * Keeps the start/end numbering row in step with a list state. Each NumberField is given the state
 * through update, and both labels are enabled only for ordered lists. consume simply calls
 * onChange, so ListRow can call it directly at creation and keep it as the row's Consumer for
 * later changes.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListState;
import com.lorvoria.editlive.java2.editor.lists.ListType;
import com.lorvoria.editlive.java2.editor.lists.NumberField;

import java.util.Arrays;

import javax.swing.JLabel;

final class RowChangeListener extends Consumer<ListState> {

    private NumberField startList;
    private NumberField endList;
    private JLabel startLabel;
    private JLabel endLabel;

    RowChangeListener(
        NumberField startList, NumberField endList,
        JLabel startLabel, JLabel endLabel)
    {
        this.startList = startList;
        this.endList = endList;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
    }

    @Override
    public void consume(ListState state) {
        onChange(state);
    }

    public void onChange(ListState state) {
        RowChangeListener env = this;
        // Both fields get the same state, and what they do with it is left to NumberField.update.
        for (NumberField list : Arrays.asList(env.startList, env.endList))
            list.update(state);

        // Example: an unordered list disables both labels, and an ordered list enables them.
        for (JLabel label : Arrays.asList(env.startLabel, env.endLabel))
            label.setEnabled(state.type == ListType.ol);
    }

}
