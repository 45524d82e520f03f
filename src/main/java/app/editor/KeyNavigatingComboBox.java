/*
 * A combo box of Action items whose keyboard navigation and selection skip disabled actions. The
 * arrow, page, home and end keys are rebound to helpers that walk forward or backward from a start
 * index to the nearest enabled item, and setSelectedIndex refuses a disabled item. A refusal sets
 * suppressNextClose, which turns the next request to hide the popup into a no-op, so choosing a
 * disabled entry leaves the list open. The renderer wraps the original one and greys out disabled
 * items.
 */
package app.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

public class KeyNavigatingComboBox extends BaseComboBox {
    /**
     * The renderer in place before the constructor replaced it; all drawing is delegated to it.
     */
    private final ListCellRenderer delegateRenderer;

    public KeyNavigatingComboBox() {
        delegateRenderer = getRenderer();
        setRenderer(new ListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, 
                    boolean isSelected, boolean cellHasFocus) {
                
                // Every item must be an Action. Disabled items are drawn as neither selected nor
                // focused, and their component is disabled.
                Action action = (Action) value;
                Component c;
                if (action.isEnabled()) {
                    c = delegateRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                }
                else {
                    isSelected = false;
                    cellHasFocus = false;
                    c = delegateRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                }
                c.setEnabled(action.isEnabled());
                return c;
            }
            
        });
        bindKey(KeyEvent.VK_UP, "selectPrevious", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // With no selection the index is -1, so the start clamps to 0; the search then
                // moves upward to the nearest enabled item.
                selectPreviousEnabled(Math.max(getSelectedIndex() - 1, 0));
            }
        });
        bindKey(KeyEvent.VK_DOWN, "selectNext", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The first Down only opens the popup; later presses move the selection.
                if (isPopupVisible()) {
                    selectNextEnabled(clampIndex(getSelectedIndex() + 1));
                }
                else {
                    setPopupVisible(true);
                }
            }
        });
        bindKey(KeyEvent.VK_PAGE_UP, "pageUp", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Jumps one page up, then searches downward, landing on the first enabled item at
                // or after the target. Example: selected 12 with 8 rows gives target 4; if 4 is
                // disabled and 5 is enabled, 5 is chosen.
                selectNextEnabled(Math.max(getSelectedIndex() - getMaximumRowCount(), 0));
            }
        });
        bindKey(KeyEvent.VK_PAGE_DOWN, "pageDown", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Clamps to the last item and searches upward, landing on the nearest enabled item
                // at or before the target.
                selectPreviousEnabled(clampIndex(getSelectedIndex() + getMaximumRowCount()));
            }
        });
        bindKey(KeyEvent.VK_HOME, "home", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                selectNextEnabled(0);
            }
        });
        bindKey(KeyEvent.VK_END, "end", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                selectPreviousEnabled(countItems() - 1);
            }
        });
    }

    private void bindKey(int key, String actionKey, AbstractAction action) {
        getInputMap().put(KeyStroke.getKeyStroke(key, 0), actionKey);
        getActionMap().put(actionKey, action);
    }

    private int clampIndex(int i) {
        return Math.min(i, countItems() - 1);
    }

    /**
     * If no enabled item lies at or after i, the selection stays as it was.
     */
    private void selectNextEnabled(int i) {
        while (i < countItems()) {
            if (getActionAt(i).isEnabled()) {
                setSelectedIndex(i);
                break;
            }
            i++;
        }
    }

    private void selectPreviousEnabled(int i) {
        while (i >= 0) {
            if (getActionAt(i).isEnabled()) {
                setSelectedIndex(i);
                break;
            }
            i--;
        }
    }

    private int countItems() {
        return getModel().getSize();
    }

    @Override
    public void setPopupVisible(boolean visible) {
        if (!visible && suppressNextClose) {
            suppressNextClose = false;
        }
        else {
            super.setPopupVisible(visible);
        }
    }
    // Set when a disabled item was chosen, so the popup stays open
    private boolean suppressNextClose;

    @Override
    public void setSelectedIndex(int i) {
        if (getActionAt(i).isEnabled()) {
            suppressNextClose = false;
            super.setSelectedIndex(i);
        }
        else {
            suppressNextClose = true;
        }
    }

    private Action getActionAt(int i) {
        return (Action) getItemAt(i);
    }
    
    public final ListCellRenderer getDelegateRenderer() {
        return delegateRenderer;
    }
}
