/*
 * Checkmark menu action that turns debug logging on and off; its selected state is read live from
 * the logger rather than stored. Enabling shows a message, sets the log level to "http" and
 * records it under "debug_level" in the registry; disabling sets "error" and removes that
 * property.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.registry.Registry;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;

public class DebugToggleAction extends LorvoriaAction {
    private static Log LOG = LogFactory.getLog(DebugToggleAction.class);
    private final EditorEventSource editorEventSource;

    public DebugToggleAction(EditorEventSource editorEventSource) {
        this.editorEventSource = editorEventSource;
        putValue(Action.NAME, Messages.get(1531));
        putValue("showcheckmark", Boolean.TRUE);
    }

    @Override
    public boolean isSelected() {
        return LOG.isDebugEnabled();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The target state is fixed before anything changes, so the event and property change
        // below use it even if the try block fails.
        boolean enabled = !LOG.isDebugEnabled();

        try {
            Registry reg = EditorContext.getRegistry();
            if (enabled) {
                // enable debug

                ErrorReporter rep = new ErrorReporter();
                rep.showMessage((Component) event.getSource(), Messages.get(1532));

                LogFactory.setLevel("http");
                LOG.warn("Debugging enabled by user.");

                reg.addProperty("debug_level", "http");

            } else {
                // disable debug
                LOG.warn("Debugging disabled by user.");
                LogFactory.setLevel("error");

                reg.removeProperty("debug_level");

            }
        } catch (final Exception e) {
            LOG.error("Failed to set debug level.", e);
        }

        // The event is broadcast only when enabling, and also after a logged failure.
        if (enabled) {
            editorEventSource.broadcastSimpleEvent(323);
        }

        // Old and new values are the intended states, e.g. false then true when enabling.
        firePropertyChange("selected", !enabled, enabled);
    }
}
