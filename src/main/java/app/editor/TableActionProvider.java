/*
 * Maps table action names to menu items. Most names build a LorvoriaAction with a message label,
 * optional icon and mnemonic, bind it to a table command and gate it on the editable, table and
 * selection filters; ActionWrapper.actionToItem wraps the result and unknown names give empty. The
 * insert table name instead yields a popup item whose size picker raises the insert command. The
 * gridlines name yields a toggle that broadcasts the opposite of the current visibility and is
 * kept in step by a GridlinesListener.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;

/**
 * Creates table-related actions. This includes row/column/cell insertion, deletion and
 * property manipulation, as well as the gridlines toggle.
 */
public final class TableActionProvider extends ActionProvider {

    /**
     * @param actionHandler The action handler for the underlying editor.
     * @param editor The actual editor.
     */
    public TableActionProvider(final com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler actionHandler, final Editor editor) {
        super(actionHandler, editor);
    }

    /**
     * @param name An action name.
     * @return A menu item for the specified action name, or {@link Optional#empty()} if the
     * action name is unknown.
     */
    @Override public Optional<Action2> createAction(final String name) {
        // Stays null when no branch matches; the final Optional.ofNullable then returns empty
        // instead of wrapping null.
        LorvoriaAction action = null;
        // Returns early because the insert table entry is a popup item built by
        // createTableSizeItem, not a LorvoriaAction for actionToItem.
        if ("instable".equals(name)) {
            return Optional.of(createTableSizeItem());
        }

        // The gridlines action is gated only by the editable filter, set inside
        // createGridlinesAction, and not by the table or selection filters.
        if ("gridlines".equals(name))
            action = createGridlinesAction();
        else if ("delcol".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(54));
            action.putValue("SmallIcon", EditorIcons.getDeleteColumnIcon());
            action.putValue("MnemonicKey", KeyEvent.VK_C);
            // Command numbers do not follow the branch order: delcol binds 56, delrow 55, delcell
            // 54, inscell 52, insrowcol 53, insrow 51 and inscol 50, so check each pairing when
            // editing a branch.
            this.bindAction(action, 56);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("delrow".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(55));
            action.putValue("SmallIcon", EditorIcons.getDeleteRowIcon());
            action.putValue("MnemonicKey", KeyEvent.VK_D);
            this.bindAction(action, 55);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("deltable".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(1611));
            action.putValue("SmallIcon", EditorIcons.getDeleteTableIcon());
            action.putValue("MnemonicKey", KeyEvent.VK_T);
            this.bindAction(action, 347);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("delcell".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(53));
            // delcell, inscell and insrowcol set no icon.
            action.putValue("MnemonicKey", KeyEvent.VK_L);
            this.bindAction(action, 54);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("inscell".equals(name)) {
            (action = new LorvoriaAction(Messages.getMessage(89))).putValue("MnemonicKey", KeyEvent.VK_C);
            // inscell passes its label to the LorvoriaAction constructor rather than setting it
            // with putValue.
            this.bindAction(action, 52);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("insrowcol".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(91));
            action.putValue("MnemonicKey", KeyEvent.VK_R);
            this.bindAction(action, 53);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("insrow".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(291));
            // insrow and inscol set an icon but no mnemonic.
            action.putValue("SmallIcon", EditorIcons.getInsertRowIcon());
            this.bindAction(action, 51);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("inscol".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(292));
            action.putValue("SmallIcon", EditorIcons.getInsertColumnIcon());
            this.bindAction(action, 50);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("proptable".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(240) + "...");
            // The four property actions append an ellipsis to their label; proptable binds 58,
            // propcell 57, proprow 198 and propcol 197.
            action.putValue("MnemonicKey", KeyEvent.VK_P);
            this.bindAction(action, 58);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("propcell".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(32) + "...");
            action.putValue("MnemonicKey", KeyEvent.VK_E);
            this.bindAction(action, 57);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("proprow".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(871) + "...");
            action.putValue("MnemonicKey", KeyEvent.VK_R);
            this.bindAction(action, 198);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("propcol".equals(name)) {
            (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(872) + "...");
            action.putValue("MnemonicKey", KeyEvent.VK_N);
            this.bindAction(action, 197);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("mergecells".equals(name)) {
            // The last three actions take label and icon in the constructor and bind named
            // TableCommands constants rather than literal numbers.
            action = new LorvoriaAction(Messages.getMessage(1781), EditorIcons.getMergeIcon());
            this.bindAction(action, TableCommands.MERGE_CELLS);
            // mergecells adds a fourth condition: a GenericEnabledFilter built for this action
            // alone on TableAction.CELLS_SELECTED, with the strings true and false and a final
            // false, subscribed through addListener before it is attached.
            final GenericEnabledFilter cellsSelected = new GenericEnabledFilter(TableAction.CELLS_SELECTED, "true", "false", false);
            addListener(cellsSelected);
            action.addEnabledFilter(cellsSelected);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("splitcell".equals(name)) {
            action = new LorvoriaAction(Messages.getMessage(1782), EditorIcons.getSplitIcon());
            this.bindAction(action, TableCommands.SPLIT_CELL);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        } else if ("autofit".equals(name)) {
            action = new LorvoriaAction(Messages.getMessage(1783), EditorIcons.getFitToContentIcon());
            this.bindAction(action, TableCommands.AUTOFIT);
            action.addEnabledFilter(this.editableFilter);
            action.addEnabledFilter(this.tableFilter);
            action.addEnabledFilter(this.selectionFilter);
        }

        // actionToItem turns whichever action was built into its menu item.
        return Optional.ofNullable(action).map(ActionWrapper.actionToItem);
    }

    /**
     * The insert table item: its popup is the size picker, whose choice raises the insert table
     * command (TableCommands.INSERT_TABLE) with the columns and rows.
     */
    private Action2 createTableSizeItem() {
        final LorvoriaAction action = new LorvoriaAction(Messages.getMessage(94), EditorIcons.getInsertTableIcon());
        // Only the editable and selection filters apply; unlike the other table actions, inserting
        // a table does not require the table filter.
        action.addEnabledFilter(this.editableFilter);
        action.addEnabledFilter(this.selectionFilter);
        // The supplier builds a new GridPopupMenu on every get, so no picker instance is shared
        // between openings.
        return ActionWrapper.createPopupItemFor(action, new Supplier<JPopupMenu>() {
            @Override
            public JPopupMenu get() {
                return new GridPopupMenu(new BiConsumer<Integer, Integer>() {
                    @Override
                    public void consume(final Integer columns, final Integer rows) {
                        // Columns go into the width and rows into the height: choosing 3 columns
                        // by 2 rows raises INSERT_TABLE with Dimension(3, 2) through textListener.
                        textListener.raiseEvent(TextEvents.create(TableCommands.INSERT_TABLE, new Dimension(columns, rows)));
                    }
                });
            }
        });
    }

    /**
     * Creates the action which toggles gridline visibility.
     * @return The gridlines action.
     */
    private LorvoriaAction createGridlinesAction() {
        EditorContext ec;
        // The context is read while holding the action handler's monitor, the same lock the click
        // handler below takes.
        synchronized (this.actionHandler) {
            ec = this.actionHandler.getContext();
        }

        // Visibility is read once here to seed the label and selected state; later changes reach
        // the action only through GridlinesListener.
        final boolean gridlinesOn = ec.gridlines.isVisible();

        // Message 73 goes with visible gridlines and 226 with hidden ones, the same pairing
        // GridlinesListener uses for true and false.
        final LorvoriaAction action;

        (action = new LorvoriaAction()).putValue("Name", Messages.getMessage(gridlinesOn ?
                73 : 226));
        action.putValue("SmallIcon", EditorIcons.getGridlinesIcon());
        action.putValue("MnemonicKey", KeyEvent.VK_G);
        action.setSelected(gridlinesOn);
        action.addEnabledFilter(this.editableFilter);
        // A click does not change the action directly: it reads the current visibility again and
        // broadcasts command 98 with its opposite as a string, so visible gridlines send "false".
        action.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                EditorContext ec;
                synchronized (TableActionProvider.this.actionHandler) {
                    ec = TableActionProvider.this.actionHandler.getContext();
                }
                ec.eventBroadcaster.broadcastEvent(EventFactory.create(98,
                        String.valueOf(!ec.gridlines.isVisible())));
            }
        });

        // This listener updates the action's selection and label when command 98 events arrive.
        this.actionHandler.registerListener(new GridlinesListener(action));

        return action;
    }
}
