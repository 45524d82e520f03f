/*
 * Presents a LorvoriaAction's sub-items as combo box entries, reading the action's list afresh on
 * every call. The selection is not stored: getSelectedItem returns the first sub-item that reports
 * itself selected, and setSelectedItem fires that item's actionPerformed so the action decides.
 * When the action reports a selected or subitems change, every registered list listener gets a
 * contents-changed event.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public final class ActionComboBoxModel implements PropertyChangeListener, 
	ComboBoxModel {

	private final LorvoriaAction action;
	private final List<ListDataListener> listDataListeners;

	public ActionComboBoxModel(LorvoriaAction action) {
	    listDataListeners = new ArrayList<ListDataListener>(1);
	    this.action = action;
	    this.action.addPropertyChangeListener(this);
	}

	public final void fireContentsChanged() {
		// The event covers index 0 through the current size. The listener list is copied, so
		// listeners may add or remove themselves during dispatch.
		ListDataEvent listDataEvent = new ListDataEvent(this, 0, 0, getSize());
		for (Iterator iterator = (new ArrayList(this.listDataListeners)).iterator(); iterator.hasNext();)
			((ListDataListener) iterator.next()).contentsChanged(listDataEvent);

	}

	public Object getSelectedItem() {
		List subitems = action.getSubItems();
		LorvoriaAction lorvoriaAction = null;
		for (Iterator i = subitems.iterator(); i.hasNext();) {
			lorvoriaAction = (LorvoriaAction) i.next();
			if (lorvoriaAction != null && lorvoriaAction.isSelected())
				return lorvoriaAction;
		}

		return null;
	}

	public void setSelectedItem(Object item) {
		if (item != null) {
			ActionListener listener = (ActionListener) item;
			// 1001 is ActionEvent.ACTION_PERFORMED. The item must be an ActionListener, and a null
			// item is ignored.
			listener.actionPerformed(new ActionEvent(this, 1001, null));
		}
	}

	public int getSize() {
		return action.getSubItems().size();
	}

	public Object getElementAt(int i) {
		return action.getSubItems().get(i);
	}

	public void addListDataListener(ListDataListener listDataListener) {
		synchronized (listDataListeners) {
			listDataListeners.add(listDataListener);
		}
	}

	public void removeListDataListener(ListDataListener listDataListener) {
		synchronized (listDataListeners) {
			listDataListeners.remove(listDataListener);
		}
	}

	public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		if (propertyChangeEvent.getPropertyName().equals("selected") || propertyChangeEvent.getPropertyName().equals("subitems"))
			fireContentsChanged();
	}

}
