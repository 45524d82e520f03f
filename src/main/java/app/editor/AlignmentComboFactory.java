package app.editor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** The align drop-down of the object dialogs: the HTML align values of an embedded object, the first (null) for none. */
public final class AlignmentComboFactory {
    private static final String[] ALIGNMENTS = {null, "left", "right", "top", "middle", "bottom"};

    private AlignmentComboFactory() {
    }

    public static JComboBox createAlignCombo() {
        final JComboBox combo = ComponentFactory.createComboBox("align");
        // This model replaces whatever createComboBox filled in. A selected null means no align
        // attribute.
        combo.setModel(new DefaultComboBoxModel(ALIGNMENTS));
        return combo;
    }
}
