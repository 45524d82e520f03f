package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A supporting type that allows us to apply certain rules in order to enable and disable
 * actions according to the state of the editor. An Observable Enabled Filter uses the
 * observer pattern in order to notify multiple listeners/observers of changes to this enabled
 * filter.
 */
public abstract class ObservableEnabledFilter implements EventListener, EnabledFilter {
    /**
     * Listeners are never removed; adding one twice notifies it twice.
     */
    private final List<PropertyChangeListener> listeners;
    private boolean enabled;

    /**
     * The initial value is set without notifying anyone.
     */
    protected ObservableEnabledFilter(final boolean enabled) {
        this.listeners = new ArrayList<PropertyChangeListener>(2);
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
        this.listeners.add(propertyChangeListener);
    }

    /**
     * Sets the value of enabled and also notifies any listeners.
     *
     * @param enabled The value you wish to set to.
     */
    protected final void setEnabled(final boolean enabled) {
        // An unchanged value fires nothing, so listeners only see real transitions. They run
        // synchronously in the order added, after the new value is stored, so isEnabled already
        // reports it.
        final boolean oldEnabled = this.enabled;
        if (oldEnabled == enabled)
            return;
        this.enabled = enabled;

        for (final PropertyChangeListener propertyChangeListener : this.listeners)
            propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "enabled",
                    oldEnabled, this.enabled));
    }
}
