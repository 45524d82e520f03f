/*
 * Builds the built-in plugin table, keyed by plugin name. Each entry is a background-loaded
 * PluginConfig that names its plugin and the classes to load. One background overload gives no
 * menus; the other makes a menuItem element for each item name, which PluginManager.applyPlugin
 * later adds to the menus and queued items. jars wraps class names as references with no jar
 * location.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DefaultPlugins {

    /**
     * Builds a new HashMap on each call; PluginManager copies it with putAll into its own
     * case-insensitive map. With duplicate names the later put would win, but all eleven names
     * here differ.
     */
    public static Map<String, PluginConfig> defaults() {
        final List<PluginConfig> plugins = Arrays.asList(
                background("imageEditor", jars("com.lorvoria.editlive.imageEditor.ImageEditor")),
                background("accessibility", jars("com.lorvoria.editlive.plugins.accessibility.InlineAccessibility",
                                                 "com.lorvoria.editlive.plugins.accessibility.AccessibilityReportPlugin")),
                background("tableToolbar", jars("com.lorvoria.editlive.plugins.tableToolbar.TableToolbarPlugin")),
                background("BrokenHyperlinkReport", jars("com.lorvoria.editlive.plugins.linkchecker.LinkChecker")),
                background("autoSave", jars("com.lorvoria.editlive.plugins.autoSave.AutoSave")),
                background("insertHTML", jars("com.lorvoria.editlive.plugins.insertHTML.InsertHTML")),
                background("commenting", jars("com.lorvoria.editlive.plugins.commenting.CommentingPlugin"),
                        "AddComment", "RemoveAllComments"),
                background("templateBrowser", jars("com.lorvoria.editlive.plugins.templateBrowser.TemplateBrowser")),
                background("autolink", jars("com.lorvoria.editlive.plugins.autolink.Autolink")),
                background("rtfpaste", jars("com.lorvoria.editlive.plugins.rtfpaste.RtfPaste")),
                background("spelling", jars("com.lorvoria.editlive.plugins.spelling.WintertreeSpellingPlugin"))
        );
        final Function<PluginConfig, String> byName = new Function<PluginConfig, String>() {
            @Override
            public String apply(PluginConfig plugin) {
                // Every entry above is made with Optional.of(name), so the name is always present
                // here.
                return plugin.name.orDie();
            }
        };
        final Map<String, PluginConfig> result = new HashMap<String, PluginConfig>();
        for (PluginConfig plugin : plugins) {
            result.put(byName.apply(plugin), plugin);
        }
        return result;
    }

    private static PluginConfig background(String name, List<JarClassRef> jars) {
        return PluginConfig.createNamed(name, LoadMode.BACKGROUND, jars);
    }

    /** A plug-in that declares its menu items, as the menu element of a plug-in's XML does. */
    private static PluginConfig background(String name, List<JarClassRef> jars, String... items) {
        try {
            // The empty document serves only to create the menuItem elements; they are never
            // attached to it.
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final List<Node> menus = new ArrayList<Node>();
            for (String item : items) {
                // For example, "commenting" yields two elements: menuItem name="AddComment" and
                // menuItem name="RemoveAllComments".
                final Element menuItem = doc.createElement("menuItem");
                menuItem.setAttribute("name", item);
                menus.add(menuItem);
            }
            return PluginConfig.create(Optional.of(name), LoadMode.BACKGROUND, jars, Collections.<NonEmptyString>emptyList(), menus);
        } catch (ParserConfigurationException e) {
            // A parser setup failure is a broken runtime, not bad input, so it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static List<JarClassRef> jars(String... names) {
        return Lists.mapList(new Function<String, JarClassRef>() {
            @Override
            public JarClassRef apply(String s) {
                // Every class name given here is a non-empty literal, so a value is always
                // present.
                NonEmptyString className = NonEmptyString.of(s).orDie();
                // With no jar location, PluginManager.createClassLoader falls back to its own
                // class loader for this class.
                return JarClassRef.create(Optional.<String>empty(), className);
            }
        }, Arrays.asList(names));
    }
}
