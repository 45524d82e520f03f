/*
 * Stands in for a delegate action, letting values set on the proxy shadow the delegate's without
 * changing the delegate. It is enabled only when both proxy and delegate are; selection, sub items
 * and keys come straight from the delegate. Delegate property changes reach the proxy's listeners
 * unless the proxy overrides that key, and a single action listener, once set, runs instead of the
 * delegate.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyAction extends LorvoriaAction {
    private final LorvoriaAction delegate;
    private ActionListener actionListener;
    private final List<PropertyChangeListener> propertyChangeListeners = new ArrayList<>(1);
    private final Map<String, Object> properties = new HashMap<>(3);

    public ProxyAction(LorvoriaAction delegate) {
        this.delegate = delegate;
        // Registered once in the constructor and never removed, so the delegate keeps a reference
        // to this proxy.
        this.delegate.addPropertyChangeListener(new PropertyChangeListener() {
            public final void propertyChange(PropertyChangeEvent event) {
                final PropertyChangeEvent modifiedEvent;
                if ("enabled".equals(event.getPropertyName())) {
                    // The forwarded new value is the proxy's combined state: if the delegate
                    // becomes enabled while the proxy itself is disabled, listeners see false.
                    modifiedEvent = new PropertyChangeEvent(event.getSource(), event.getPropertyName(), event.getOldValue(), isEnabled());
                } else {
                    modifiedEvent = event;
                }
                // A key overridden through putValue is not forwarded, as the proxy's own value for
                // it did not change.
                if (!properties.containsKey(modifiedEvent.getPropertyName())) {
                    for (final PropertyChangeListener l : propertyChangeListeners) {
                        l.propertyChange(modifiedEvent);
                    }
                }
            }
        });
    }

    @Override
    public void putValue(String s, Object o) {
        // The old value is read before storing, so it may come from the delegate, e.g. the
        // delegate's name the first time the name is overridden.
        final Object oldValue = getValue(s);
        properties.put(s, o);
        firePropertyChange(s, oldValue, o);
    }

    @Override
    public Object getValue(String s) {
        if (properties.containsKey(s)) {
            return properties.get(s);
        }
        return delegate.getValue(s);
    }

    @Override
    public void setSelected(boolean newValue) {
        delegate.setSelected(newValue);
    }

    @Override
    public boolean isSelected() {
        return delegate.isSelected();
    }

    @Override
    public boolean isEnabled() {
        if (super.isEnabled() && delegate.isEnabled()) {
            return true;
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (actionListener == null) {
            delegate.actionPerformed(actionEvent);
        } else {
            actionListener.actionPerformed(actionEvent);
        }
    }

    @Override
    public List<LorvoriaAction> getSubItems() {
        return delegate.getSubItems();
    }

    @Override
    public void addEnabledFilter(EnabledFilter enabledFilter) {
        super.addEnabledFilter(enabledFilter);
    }

    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        // Listeners are kept both through the superclass and in the local list that forwarding
        // from the delegate uses.
        super.addPropertyChangeListener(propertyChangeListener);
        propertyChangeListeners.add(propertyChangeListener);
    }

    @Override
    public Object[] getKeys() {
        return delegate.getKeys();
    }

    @Override
    public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
        // Reports only the local list, as a new array.
        return propertyChangeListeners.toArray(new PropertyChangeListener[propertyChangeListeners.size()]);
    }

    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        super.removePropertyChangeListener(propertyChangeListener);
        propertyChangeListeners.remove(propertyChangeListener);
    }

    @Override
    public void addActionListener(ActionListener listener) {
        // Replaces any earlier listener rather than adding another.
        this.actionListener = listener;
    }

    @Override
    public List<ActionListener> getActionListeners() {
        // The list holds null when no listener has been set.
        return Collections.singletonList(actionListener);
    }

}
