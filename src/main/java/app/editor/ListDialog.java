package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListDialogModel;
import com.lorvoria.editlive.java2.editor.lists.ListOutputSpec;
import com.lorvoria.editlive.java2.editor.lists.ListProperties;
import com.lorvoria.editlive.java2.editor.lists.ListPropertiesRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.text.html.HTML;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog window for selecting how lists should be transformed.
 */
public final class ListDialog {

    public static final class ListDialogState {
    }

    /** The list properties dialog for a request, shown by onResult. */
    public static final class PropertiesDialog {
        private final Component owner;
        private final ListDialogModel model;

        private PropertiesDialog(final Component owner, final ListDialogModel model) {
            this.owner = owner;
            this.model = model;
        }

        /** Shows the dialog; the properties chosen with OK go to the consumer. */
        public void onResult(final Consumer<ListProperties> consumer) {
            createDialogAction(owner, model).consume(new Function<ListOutputSpec, Unit>() {
                @Override
                public Unit apply(final ListOutputSpec spec) {
                    return consumer.apply(ListProperties.of(spec));
                }
            });
        }
    }

    /** The list properties dialog (style, class, start number, item value) of the list at the caret. */
    public static PropertiesDialog open(final Component owner, final ListPropertiesRequest request) {
        return new PropertiesDialog(owner, ListDialogModel.of(request));
    }

    /**
     * Creates a dialog wrapped in a consumer.
     * @param owner The dialog's owner.
     * @param model List state of interest to the dialog.
     * @return An action that shows the dialog for a given selection function.
     */
    public static ListSelectionConsumer<ListOutputSpec> createDialogAction(final Component owner, final ListDialogModel model) {
        return new ListSelectionConsumer<ListOutputSpec>() {
            @Override
            public void consume(Function<ListOutputSpec, Unit> onSelect) {
                ListDialog lid = ListDialog.createDialog(owner, onSelect, model);
                JDialog dialog = lid.dialog;
                // Pack before centering, so the size used for centering is final.
                dialog.pack();
                ComponentFactory.centerOnParent(dialog);
                dialog.setResizable(false);
                // Whether this blocks depends on the dialog's modality, which is set up elsewhere.
                dialog.setVisible(true);
            }
        };
    }

    /**
     * Creates list transformation input dialog.
     * @param owner Owner of the dialog to be created.
     * @param onSelect A function that consumes the selected list output specification, when the
     * user presses OK.
     * @param model List state of interest to the dialog.
     * @return Created dialog.
     */
    public static ListDialog createDialog(Component owner, final Function<ListOutputSpec, Unit> onSelect, ListDialogModel model) {

        // Create the dialog
        JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(owner));
        ComponentFactory.setUpComponent(dialog);
        dialog.setTitle(Messages.getMessage(338));

        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        String attName = model.attributeName;

        // Set up types-of-list dropdown
        List listTypeOptions = Arrays.asList(HTML.Tag.OL, HTML.Tag.UL);
        JComboBox listTypesMenu = model.tagComboFactory.createTagCombo(listTypeOptions);
        HtmlAttribute listStyleLevelModels = model.tagComboFactory.pairFor(
            model.listState.type.tag, attName, HTML.Tag.UL, HTML.Tag.OL);
        ListTypeListener listListener = new ListTypeListener(listTypesMenu, listStyleLevelModels);
        // Sets the combo model once from the initial list type.
        listListener.onChange(model.listState);
        JLabel label = ComponentFactory.createLabel(Messages.getMessage(305) + ':');

        ListControls transformationControls = new ListControls(listListener, label, listTypesMenu);

        // When the model has no rows, the start/end row is left out and the selection falls back
        // to empty bounds.
        Optional<ListRow> startRow = model.noRows ? Optional.<ListRow>empty() : Optional.of(ListRow.createRow(model));
        ListEditor listEditor = ListEditor.create(model, startRow, transformationControls);

        DialogButtonBar dialogButtonBar = new DialogButtonBar(dialog);

        // 1. Populate the row and type controls panel.
        JPanel tooltipPanel = new JPanel(new MigLayout("", "[][][][]", ""));
        // Runs at most once. Four columns match the "[][][][]" layout, and "wrap" ends the row.
        for (ListRow listRow : startRow) {
            tooltipPanel.add(listRow.startLabel);
            tooltipPanel.add(listRow.startList);
            tooltipPanel.add(listRow.endLabel);
            tooltipPanel.add(listRow.endList, "wrap");
        }
        tooltipPanel.add(transformationControls.label);
        // "span 3" lets the combo fill the remaining three columns under the row.
        tooltipPanel.add(transformationControls.combo, "span 3");

        // 2. Create and add the header label
        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new MigLayout("fillx", "[grow 0][fill, grow 1]", ""));
        headerPanel.add(ComponentFactory.createLabel(Messages.getMessage(1650)));
        headerPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        dialogPanel.add(headerPanel, BorderLayout.NORTH);

        // 3. Add the list editor to the center of the panel.
        JComponent listEditorComponent = listEditor.component;
        // Aligns the editor to the reading direction of the dialog.
        listEditorComponent.setAlignmentX( Orientation.isRightToLeft(dialog) ? Component.RIGHT_ALIGNMENT : Component.LEFT_ALIGNMENT );
        dialogPanel.add(listEditorComponent, BorderLayout.CENTER);

        JPanel decorationPanel = new JPanel(new BorderLayout());
        decorationPanel.add(tooltipPanel, BorderLayout.CENTER);
        decorationPanel.add(dialogButtonBar.getPanel(), BorderLayout.SOUTH);
        dialogPanel.add(decorationPanel, BorderLayout.SOUTH);
        dialog.add(dialogPanel);

        final ListSelectionSupplier selectionSupplier = new ListSelectionSupplier(
            startRow, listEditor, transformationControls);

        dialogButtonBar.addOkListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
                // Values are read when OK is pressed, not when the dialog is built, so the user's
                // edits are included.
                ListOutputSpec selection = selectionSupplier.get();
                onSelect.apply(selection);
            }
        });

        ListDialogState state = new ListDialogState();
        ListDialog ld = new ListDialog(dialog);
        return ld;
    }

    public final JDialog dialog;

    private ListDialog(JDialog dialog) {
        this.dialog = dialog;
    }

}
