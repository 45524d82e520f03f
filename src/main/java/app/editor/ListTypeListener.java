/*
 * Swaps the list-type combo box's model to match the list state. UL selects the first model of the
 * HtmlAttribute pair and OL selects the second; ListDialog builds that pair with UL before OL.
 * consume just calls onChange, so the same code serves as a Consumer and as a direct call.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListState;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.html.HTML;

final class ListTypeListener extends Consumer<ListState> {

    private JComboBox combo;
    private HtmlAttribute listModels;

    ListTypeListener(JComboBox listTypesMenu, HtmlAttribute listStyleLevelModels) {
        this.combo = listTypesMenu;
        this.listModels = listStyleLevelModels;        
    }

    @Override
    public void consume(ListState state) {
        onChange(state);
    }

    public void onChange(ListState state) {
        ListTypeListener env = this;
        if (state.type.tag == HTML.Tag.UL) {
            env.combo.setModel((ComboBoxModel) env.listModels.first);
        }
        else if (state.type.tag == HTML.Tag.OL) {
            env.combo.setModel((ComboBoxModel) env.listModels.second);
        }
        else {
            // Any list tag other than UL or OL is rejected here, and the combo keeps its previous
            // model.
            throw new RuntimeException("Expecting OL or UL: " + state);
        }
    }

}
