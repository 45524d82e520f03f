package app.editor;

import com.lorvoria.editlive.plugins.SafeLoadingPlugin;

import java.net.URL;
import java.util.HashMap;

import javax.swing.Action;

/**
 * A collection of properties of actions.
 *
 */
public final class ActionProperties extends HashMap<String, Object>
{
    /**
     * Construct a new instance by loading a resource relative to the plugin
     * class.
     *
     * @param pluginClass The class relative to which the icon resource should
     *                    be loaded.
     * @param resource Resource path relative to the plugin class.
     * @param name Name to use for the action.
     */
    public ActionProperties(final Class<? extends SafeLoadingPlugin> pluginClass,
                            final String resource,
                            final String name)
    {
        initFromClass(pluginClass, resource, name, null);
    }

    /**
     * Construct a new instance by loading a resource relative to the plugin
     * class.
     *
     * @param pluginClass The class relative to which the icon resource should
     *                    be loaded.
     * @param resource Resource path relative to the plugin class.
     * @param name Name to use for the action.
     * @param allowText Whether the action icon alone should be enough, or the
     * text should always appear.
     */
    public ActionProperties(final Class<? extends SafeLoadingPlugin> pluginClass,
                            final String resource,
                            final String name,
                            final Boolean allowText)
    {
        initFromClass(pluginClass, resource, name, allowText);
    }

    /**
     * Construct a new instance from an icon URL.
     *
     * @param resource URL for the icon resource.
     * @param name Name to use for the action.
     */
    public ActionProperties(final URL resource,
                            final String name)
    {
        initFromUrl(resource, name, null);
    }
    
    /**
     * Shared by both class-based constructors; a null class or resource path is treated like a
     * resource that cannot be found.
     */
    private void initFromClass(final Class<? extends SafeLoadingPlugin> pluginClass,
                            final String resource,
                            final String name,
                            final Boolean allowText)
    {
        final URL url;
        if (resource == null || pluginClass == null)
        {
            url = null;
        }
        else
        {
            url = pluginClass.getResource(resource);
        }
        // When no icon URL resolves, "allowtext" is forced to TRUE so the action can still show
        // its name; an explicit allowText only applies when an icon was found.
        initFromUrl(url, name, (url == null ? Boolean.TRUE : allowText));
    }
    
    /**
     * The icon key is only set for a non-null URL, NAME is always set (even to null), and
     * "allowtext" is only set when a value is given.
     */
    private void initFromUrl(final URL url,
                             final String name,
                             final Boolean allowText)
    {
        if (url != null)
        {
            put(Action.SMALL_ICON, LazyImageIcon.create(url));
        }

        put(Action.NAME, name);
        if (allowText != null) put("allowtext", allowText);
    }

} // End ActionProperties
