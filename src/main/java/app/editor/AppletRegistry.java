/*
 * Keeps one process-wide list of editor applets; register and unregister change it while holding a
 * shared lock, and getApplets returns a read-only view of that same list rather than a copy, so
 * later changes show through it.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.EditorApplet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AppletRegistry
{
    private static Object lock = new Object();
    private static final Log LOG = LogFactory.getLog(AppletRegistry.class);
    private static final List<EditorApplet> applets = new ArrayList<>(1);

    private AppletRegistry() { }

    public static void register(final EditorApplet app)
    {
        synchronized(lock)
        {
            if(LOG.isDebugEnabled()) LOG.debug("Registering applet: " + app.getName());
            // Duplicates are kept; each unregister call removes one matching entry.
            applets.add(app);
        }
    }

    public static void unregister(final EditorApplet app)
    {
        synchronized(lock)
        {
            applets.remove(app);
        }
    }

    public static Collection<EditorApplet> getApplets()
    {
        return Collections.unmodifiableCollection(applets);
    }
}
