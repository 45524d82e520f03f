/*
 * Holds one plugin's settings: an optional name, a load mode, class references, script URLs and
 * menu nodes. The lists are stored as given and never changed here, and all fields are fixed at
 * construction through the two factories.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public final class PluginConfig {

    /**
     * Empty for plugins parsed from XML; present for the built-in defaults.
     */
    public final Optional<String> name;
    public final LoadMode loadMode;
    public final List<JarClassRef> jars;
    public final List<NonEmptyString> scripts;
    /**
     * May include non-element nodes such as text, because parsePlugin collects every child of each
     * menu element; applyPlugin skips those.
     */
    public final List<Node> menus;

    private PluginConfig(Optional<String> name,
                         LoadMode loadMode,
                         List<JarClassRef> jars,
                         List<NonEmptyString> scripts,
                         List<Node> menus) {
        this.name = name;
        this.loadMode = loadMode;
        this.jars = jars;
        this.scripts = scripts;
        this.menus = menus;
    }

    public static PluginConfig create(Optional<String> name,
                                      LoadMode loadMode,
                                      List<JarClassRef> jars,
                                      List<NonEmptyString> scripts,
                                      List<Node> menus) {
        return new PluginConfig(name, loadMode, jars, scripts, menus);
    }

    public static PluginConfig createNamed(String name, LoadMode loadMode, List<JarClassRef> jars) {
        // Shorthand for a named plugin with no scripts and no menus.
        return create(Optional.of(name), loadMode, jars, Collections.<NonEmptyString>emptyList(), Collections.<Node>emptyList());
    }
}
