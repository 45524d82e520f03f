package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogAdapter;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.LogUtils;
import com.lorvoria.collections.CaseInsensitiveSet;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manages plugins for the editor.
 */
public class PluginManager implements MenuSource {

    /**
     * Runs only when the backgroundLoader effect fires; plugins added after it has run are never
     * executed by it.
     */
    private final List<SideEffect> queuedPlugins = new ArrayList<SideEffect>();

    /** The item names that the menu elements of the queued plugins declare. */
    private final Set<String> queuedItems = new CaseInsensitiveSet();

    private static final Log log = LogFactory.getLog(PluginManager.class);
    /**
     * Base URL used for resolving relative URLs in the plugin XML.
     */
    private final URL baseUrl;

    private final HttpTextManager textManager;

    ClassLoaderCache classLoaders = new ClassLoaderCache();

    /**
     * List of <menu> elements for menu items that will be inserted into the editor.
     */
    private final List<Element> menuItems;

    /**
     * Maps menu item names to the elements that define the menu item, used for lazy loading.
     */
    private Map<String, PluginMenuEntry> lazyTriggers;

    /** javascript API bean. */
    private ELJBean bean;

    /**
     * Keyed case-insensitively so a plugin requested as "AutoSave" finds the default registered as
     * "autoSave".
     */
    private final Map<String, PluginConfig> pluginConfigs = new CaseInsensitiveMap<PluginConfig>();

    private final Charset charset;

    /**
     * Case-insensitive for the same reason as pluginConfigs, so a plugin name is treated as loaded
     * whatever its case.
     */
    private final Set<String> loadedPlugins = new CaseInsensitiveSet();

    private EditorConfig config;

    /**
     * Names already used by the editor's menubar and toolbars. Plugin menu items whose name
     * appears here are not added.
     */
    private final List<String> menuNames;

    /**
     * The defaults are copied into this manager's own map, so later puts from loadPlugin do not
     * touch the map DefaultPlugins returned.
     */
    private PluginManager(URL baseUrl, HttpTextManager textManager, Map<String, PluginConfig> defaults, ELJBean bean, Charset charset) {
        this.menuItems = new ArrayList<Element>(0);
        this.lazyTriggers = new HashMap<String, PluginMenuEntry>();
        this.menuNames = new ArrayList<String>(0);
        this.baseUrl = baseUrl;
        this.textManager = textManager;
        this.bean = bean;
        this.pluginConfigs.putAll(defaults);
        this.charset = charset;
    }

    public static PluginManager create(URL baseUrl, HttpTextManager textManager, ELJBean bean, Charset charset) {
        log.debug("Loading system plugins.");
        return new PluginManager(baseUrl, textManager, DefaultPlugins.defaults(), bean, charset);
    }

    /**
     * Load the plugin listed in the given String
     */
    public final void loadPlugins(String pluginUrl, String pluginXml, String pluginXmlBaseUrl) {
        log.debug("Plugin URLs: " + pluginUrl);
        log.debug("Plugin text: " + pluginXml);
        log.debug("Plugin text base URLs: " + pluginXmlBaseUrl);
        if (pluginUrl != null) {
            loadPluginUrls(pluginUrl);
        }
        if (pluginXml != null) {
            loadPluginText(pluginXml, pluginXmlBaseUrl);
        }
    }

    /**
     * Load the plugins defined in the Config document. (This does not load the plugins specified by the args to
     * loadPlugins.) Plugins under the <plugins> node may be given by name, by url, or inline as <plugin> elements.
     */
    public final void loadFromConfig(EditorConfig config) {
        log.debug("system plugin xml loaded");

        this.config = config;

        // load any plugins directly specified
        Node pluginsNode = config.getNode("plugins");
        if (pluginsNode != null) {
            NodeList nodes = pluginsNode.getChildNodes();
            for (int j = 0; j < nodes.getLength(); j++) {
                Node item = nodes.item(j);
                if (item.getNodeType() == Node.ELEMENT_NODE) {        // ignore comments etc
                    // A name takes precedence over a url. An element with neither is parsed as an
                    // inline plugin relative to baseUrl.
                    final Node aName = item.getAttributes().getNamedItem("name");
                    if (aName == null) {
                        final Node aUrl = item.getAttributes().getNamedItem("url");
                        if (aUrl == null) {
                            // we have an inline <plugin> element
                            parsePlugin((Element) item, baseUrl);
                        } else {
                            // plugin by url
                            loadPluginUrl(aUrl.getNodeValue());
                        }
                    } else {
                        // load named plugin
                        loadPlugin(aName.getNodeValue());
                    }
                }
            }
        }
        log.debug("plugins loaded from config");

        // add menu items to the plugins menu
        ConfigItem root = config.getRootItem();
        for (Element e : menuItems) {
            final String name = e.getAttribute("name");

            ConfigItem parent = root;
            // Grab the menubar item
            ConfigItem menubar = parent.getFirstChildItem("menubar");
            if (menubar == null) {
                menubar = parent.addChildItem("menubar");
            }

            // The search starts from the root, not the menubar, so an existing "lorvoria_plugins"
            // menu is reused instead of a second one being added under menubar.
            ConfigItem modulesMenu = parent.getFirstChildItemWithSetting("menu", "name", "lorvoria_plugins");
            if (modulesMenu == null) {
                modulesMenu = menubar.addChildItem("menu");
                modulesMenu.setSetting("name", "lorvoria_plugins");
            }
            parent = modulesMenu;

            //add a new config item for this menu item
            ConfigItem menuItem = parent.addChildItem(e.getNodeName());
            log.debug("Added plugin menu item, name=" + name);

            // copy those attributes into the new config entry
            final NamedNodeMap attributes = e.getAttributes();
            // Every attribute is copied across, including name, so the config entry mirrors the
            // plugin's menu element.
            for (int j = 0; j < attributes.getLength(); j++) {
                final Attr a = (Attr) attributes.item(j);
                menuItem.setSetting(a.getName(), a.getValue());
            }
        }
    }

    /**
     * The base URLs pair with the text fragments by position. "%" keeps the manager's baseUrl, and
     * once the base list runs out, the manager's baseUrl is used for the remaining fragments. For
     * example, with "a|b" and "%|sub/", a resolves against baseUrl and b against baseUrl + "sub/".
     */
    private void loadPluginText(String pluginXmlText, String pluginXmlBaseUrls) {

        StringTokenizer baseUrlTokenizer = null;
        if (pluginXmlBaseUrls != null) {
            baseUrlTokenizer = new StringTokenizer(pluginXmlBaseUrls, "|");
        }
        StringTokenizer st = new StringTokenizer(pluginXmlText, "|");
        while (st.hasMoreElements()) {
            try {
                StringTokenizer base = baseUrlTokenizer;
                PluginManager m = this;
                URL baseUrl = m.baseUrl;
                if (base != null) {
                    if (base.hasMoreElements()) {
                        final String nextFragment = base.nextToken();
                        if (!"%".equals(nextFragment)) {
                            // relative URL, resolve it
                            baseUrl = new URL(m.baseUrl, nextFragment);
                        }
                    }
                }
                String text = st.nextToken();
                text = UrlResolver.decode(text, charset);
                loadPluginConfig(text, baseUrl);
            } catch (MalformedURLException e) {
                log.debug("Unable to calculate plugin URL", e);
            }
        }
    }

    private void loadPluginUrls(String pluginUrls) {
        StringTokenizer st = new StringTokenizer(pluginUrls, "|");
        while (st.hasMoreElements()) {
            loadPluginUrl(st.nextToken());
        }
    }

    /**
     * Fetch the plugin configuration pointed to by the URL
     * @param aPluginXmlUrlStr the url (maybe relative) to the plugin xml
     * @return The configuration that the plugin defines
     */
    private Optional<PluginConfig> loadPluginUrl(String aPluginXmlUrlStr) {
        return downloadPluginConfig(this.baseUrl, aPluginXmlUrlStr);
    }

    /**
     *
     * @param pluginXmlBase The base URL for relative URLs in the plugin xml
     * @param pluginXmlLoc The location of the plugin xml. May be relative or absolute to the base URL.
     * @return The configuration that the plugin defines
     */
    private Optional<PluginConfig> downloadPluginConfig(final URL pluginXmlBase, final String pluginXmlLoc) {
        try {
            final URL pluginXmlUrl = UrlResolver.resolve(pluginXmlBase, pluginXmlLoc);
            final String pluginXml = textManager.getXMLString(pluginXmlUrl);
            if (pluginXml == null) {
                log.error("Failed to download plugin configuration: " + pluginXmlUrl);
                return Optional.empty();
            }
            return loadPluginConfig(pluginXml, pluginXmlUrl);
        } catch (Throwable e) {
            FatalErrors.rethrowIfFatal(e);
            log.error("Failed to download plugin configuration: " + pluginXmlLoc + " using base URL: " + pluginXmlBase, e);
            return Optional.empty();
        }
    }

    /**
     * Parsing also applies the plugin as a side effect, through parsePlugin.
     */
    private Optional<PluginConfig> loadPluginConfig(String pluginXml, final URL pluginXmlUrl) {
        log.debug("Loading plugin: " + pluginXml);
        return XmlParsers.parse(pluginXml)
            .expect("Plugin could not be loaded as the configuration was invalid.")
            .peekMessages(LogAdapter.forLog(log))
            .map(new Function<Element, PluginConfig>() {
                @Override
                public PluginConfig apply(Element e) {
                    return parsePlugin(e, pluginXmlUrl);
                }
            });
    }

    /**
     * A missing or unknown "load" attribute means IMMEDIATE. The returned config has no name, so
     * BACKGROUND logging prints nothing for it.
     */
    private PluginConfig parsePlugin(final Element pluginElement, final URL pluginXmlUrl) {
        final LoadMode pluginLoadMethod = Enums.parse(LoadMode.class, pluginElement.getAttribute("load")).orElse(LoadMode.IMMEDIATE);

        final NodeList advancedApis = pluginElement.getElementsByTagName("advancedapis");
        Function<Node, Optional<JarClassRef>> nodeSelectJar = new Function<Node, Optional<JarClassRef>>() {
            @Override
            public Optional<JarClassRef> apply(Node node) {
                Element el = (Element) node;
                String className = el.getAttribute("class");
                // getAttribute returns "" for a missing attribute, never null, so this Optional is
                // always present.
                final Optional<String> jarUrl = Optional.ofNullable(el.getAttribute("jar"));
                // An advancedapis entry with an empty class is dropped.
                return NonEmptyString.of(className).map(new Function<NonEmptyString, JarClassRef>() {
                    @Override
                    public JarClassRef apply(NonEmptyString name) {
                        return JarClassRef.create(jarUrl, name);
                    }
                });
            }
        };
        final List<Optional<JarClassRef>> jarOptions = NodeLists.mapNodes(nodeSelectJar, advancedApis);
        final List<JarClassRef> jars = ListFlattener.flatten(jarOptions);

        final NodeList scriptElements = pluginElement.getElementsByTagName("script");
        Function<Node, Optional<NonEmptyString>> NodeSelectSrc = new Function<Node, Optional<NonEmptyString>>() {
            @Override
            public Optional<NonEmptyString> apply(Node node) {
                Element el = (Element)node;
                String scriptUrl = el.getAttribute("src");
                // A script element with an empty src is dropped.
                return NonEmptyString.of(scriptUrl);
            }
        };
        final List<Optional<NonEmptyString>> script = NodeLists.mapNodes(NodeSelectSrc, scriptElements);
        final List <NonEmptyString> scriptUrls = ListFlattener.flatten(script);

        final NodeList menuList = pluginElement.getElementsByTagName("menu");
        final List<Node> menuElements = NodeLists.asList(menuList);
        // Get a List<List<Node>>
        List<List <Node>> well = Lists.mapList(  new Function<Node, List<Node>>() {
            @Override
            public List<Node> apply(Node node) {
                return NodeLists.asList(node.getChildNodes());
            }
        }, menuElements);

        // Only the children of each <menu> become the plugin's menu entries. The <menu> element
        // itself is not kept.
        final List<Node> menus = ListFlattener.flatten(well);

        final PluginConfig pluginConfig = PluginConfig.create(Optional.<String>empty(), pluginLoadMethod, jars, scriptUrls, menus);
        this.applyPlugin(pluginXmlUrl, pluginConfig);
        return pluginConfig;
    }

    /**
     * Order matters: menu items are registered before the plugin loads, and LAZY plugins register
     * placeholder items instead.
     */
    private void applyPlugin(final URL pluginXmlUrl,final PluginConfig pluginConfig){
        final LoadMode loadMode          = pluginConfig.loadMode;
        final List<JarClassRef> jars     = pluginConfig.jars;
        final List<NonEmptyString> scripts = pluginConfig.scripts;
        final List<Node> menus           = pluginConfig.menus;
        final Optional<String> pluginName         = pluginConfig.name;

        final PluginManager m = this;
        // This is the manager's own list, so collecting into it on every call adds duplicate names
        // each time. Lookups only check membership, so the duplicates are harmless.
        final List<String> menuNames = m.menuNames;
        if (m.config != null) {
            collectMenuNames(m.config, menuNames, "menubar");
            collectMenuNames(m.config, menuNames, "toolbars");
        }

        final SideEffect loadPlugin = new SideEffect() {
            @Override
            public void runEffect() {
                log.debug("Loading plugin with method: " + loadMode.getName());
                for (NonEmptyString scriptUrl : scripts) {
                    for (URL url : LogUtils.logFailures(resolveResources(Optional.ofNullable(pluginXmlUrl), scriptUrl.toString()), log)) {
                        String script = m.textManager.getString(url);
                        if (script != null) {
                            if (log.isDebugEnabled()) {
                                log.debug("Loading JavaScript: " + script);
                            }
                            JSFunctionCall function = EventBuilder.functionCall("eval", Collections.singletonList(script));
                            // hand the script to the page for evaluation
                            m.bean.getEventBroadcaster().broadcastEvent(EventFactory.create(338, function));
                        }
                    }
                }

                // Scripts are all broadcast before any jar is loaded.
                m.loadJars(pluginXmlUrl, loadMode, jars);
            }
        };
        if (loadMode != LoadMode.LAZY) {
            for (Node menu : menus) {
                if (menu instanceof Element) {
                    Element e = (Element) menu;
                    final String pluginMenuName = e.getAttribute("name");
                    m.addMenuItem(e, pluginMenuName);
                    if (loadMode == LoadMode.BACKGROUND) {
                        m.queuedItems.add(pluginMenuName);
                    }
                }
            }
        }
        switch (loadMode) {
            case IMMEDIATE:
                loadPlugin.runEffect();
                break;
            case BACKGROUND:
                m.queuedPlugins.add(loadPlugin);
                for (String name : pluginName) {
                    log.debug("Queueing plugin " + name + " to load in the background");
                }
                break;
            case LAZY:
                // The trigger holds only the jars, so script elements of a LAZY plugin are not run
                // by this path.
                final LazyTrigger trigger = new LazyTrigger(m, pluginXmlUrl, jars);
                for (Node menu : menus) {
                    if (menu instanceof Element) {
                        final Element e = (Element) menu;
                        final PluginMenuEntry entry = new PluginMenuEntry(trigger, e);
                        final String menuName = e.getAttribute("name");
                        // The map key is lowercased. forMenu looks it up with the name as given,
                        // so callers must pass it in lowercase.
                        m.lazyTriggers.put(menuName.toLowerCase(), entry);
                        // just add the menu. The menu handler will find the trigger in the map and load the plugin.
                        // Lowercase the name so that we can do a case-insensitive lookup.
                        final Element pluginMenuItem = e.getOwnerDocument().createElement(e.getNodeName());
                        pluginMenuItem.setAttribute("name", menuName.toLowerCase());
                        m.addMenuItem(pluginMenuItem, menuName);
                    }
                }
                break;
        }
    }

    /**
     * With no base, the path must be an absolute URL on its own. With a base, it may resolve to
     * several URLs.
     */
    static Parser<URL> resolveResources(final Optional<URL> baseUrl, final String path) {
        return baseUrl.mapOrSupplied(new Function<URL, Parser<URL>>() {
            @Override
            public Parser<URL> apply(URL baseUrl) {
                return UrlResolver.resolveAll(baseUrl, path);
            }
        }, new Supplier<Parser<URL>>() {
            @Override
            public Parser<URL> get() {
                return UrlUtils.toUrl(path);
            }
        });
    }

    /**
     * Collects the names of all menu items
     * @param config The configuration to collect menu names from
     * @param result The list to append to
     * @param tagName "menubar" or "toolbars"
     */
    private static void collectMenuNames(EditorConfig config, List<String> result, String tagName){
        Node menubar = config.getNode(tagName);
        if (menubar != null) {
            NodeList menus = menubar.getChildNodes();
            for (int i = 0; i < menus.getLength(); i++) {
                // Only grandchildren of the tag that are elements are recorded. Elements sitting
                // directly under the tag are not.
                final Node menu = menus.item(i);
                final NodeList subMenus = menu.getChildNodes();
                for (int j = 0; j < subMenus.getLength(); j++) {
                    Node subMenu = subMenus.item(j);
                    if (subMenu instanceof Element) {
                        String name = ((Element) subMenu).getAttribute("name");
                        result.add(name);
                    }
                }
            }
        }
    }

    /**
     *
     * @param menuElement The <menu> element for this menu item that will be inserted into the modules menu
     * @param menuName The name of the menu (for display on the menu bar)
     */
    private void addMenuItem(Element menuElement, final String menuName) {
        // Only the new name is checked against config names. Two plugins using the same name are
        // both added.
        if(this.menuNames.contains(menuName)){
            log.warn("Plugin menu item name " + menuName + " is already used in config. This may cause problems with the plugin.");
        } else {
            menuItems.add(menuElement);
        }
    }

    /**
     * Loads the given plugin jars
     * @param pluginXmlUrl The URL of the plugin XML
     * @param loadMode Load method (immediate, background)
     * @param jarUrls List of the jars with their respective packages & class names
     */
    final void loadJars(final URL pluginXmlUrl, final LoadMode loadMode, List<JarClassRef> jarUrls) {
        final Optional<URL> baseUrl = Optional.ofNullable(pluginXmlUrl);
        for (JarClassRef jar : jarUrls) {

            try {
                for (ClassLoader classLoader : LogUtils.logFailures(this.createClassLoader(jar.jarUrl, baseUrl), log)) {

                    SideEffect pci = PluginLoader.create(bean, baseUrl,  jar.className, jar.jarUrl, classLoader, loadMode == LoadMode.IMMEDIATE);
                    // Only IMMEDIATE loads reconfigure the loader, passing false so its main class
                    // is not initialised.
                    if (loadMode == LoadMode.IMMEDIATE && classLoader instanceof JarClassLoader) {
                        final JarClassLoader jarClassLoader = (JarClassLoader) classLoader;
                        jarClassLoader.configure(false);
                    }

                    pci.runEffect();
                }
            } catch (Throwable e) {
                log.error("Failed to load class: '" + jar.className + "' from jar url: '" + jar.jarUrl + "' using base URL '" + baseUrl + "'.", e);
            }
        }
    }

    private synchronized Parser<ClassLoader> createClassLoader(final Optional<String> classUrlOption,
                                                               final Optional<URL> baseUrl) {
        return classUrlOption.mapOrSupplied(new Function<String, Parser<ClassLoader>>() {
            @Override
            public Parser<ClassLoader> apply(final String classUrl) {
                return resolveResources(baseUrl, classUrl).flatMapParser(new Function<URL, Parser<ClassLoader>>() {
                    @Override
                    public Parser<ClassLoader> apply(URL url) {
                        return load(url);
                    }

                    private Parser<ClassLoader> load(URL url) {
                        try {
                            return Parser.of(classLoaders.getClassLoader2(url));
                        } catch (Throwable e) {
                            FatalErrors.rethrowIfFatal(e);
                            return Parser.error(e);
                        }
                    }
                });
            }
        }, new Supplier<Parser<ClassLoader>>() {
            @Override
            public Parser<ClassLoader> get() {
                // No jar resources, return this classloader
                return Parser.of(getClass().getClassLoader());
            }
        });
    }

    /**
     * Checks whether the given menu item is available for lazy loading, and if so constructs the Action that when
     * invoked will cause the plugin to load.
     */
    @Override
    public final Optional<Action2> forMenu(String menuName) {
        final PluginMenuEntry entry = lazyTriggers.get(menuName);
        if (entry != null) {
            final Element menuElement = entry.getElement();
            // turn the menu element into an Action that can be invoked
            Map<String, String> actionAttrs = attributesOf(menuElement);
            log.debug("Creating plugin loading action: " + actionAttrs);
            final LorvoriaAction ea = bean.getActionController().getAction(actionAttrs);
            final LazyTrigger trigger = entry.getTrigger();
            final ProxyAction ba = new ProxyAction(ea) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The plugin loads before the wrapped action runs, so the action can rely on
                    // it.
                    trigger.load();
                    super.actionPerformed(e);
                }
            };
            return Optional.of(ActionWrapper.wrap(ba));
        }
        return Optional.empty();
    }

    /** The attributes of a menu element, as an action's attributes. */
    private static Map<String, String> attributesOf(final Element menuElement) {
        final NamedNodeMap attrs = menuElement.getAttributes();
        final Map<String, String> actionAttrs = new HashMap<String, String>(attrs.getLength());
        for (int j = 0; j < attrs.getLength(); j++) {
            Attr a = (Attr) attrs.item(j);
            actionAttrs.put(a.getName(), a.getValue());
        }
        return actionAttrs;
    }

    /**
     * The item of a menu name that belongs to a plugin (for the editor's menus and toolbars, names
     * matched without case): a lazy plugin's loading item, the action of a plugin's menu element
     * (raising the item's name; the plugin labels it when it loads), or an action a plugin made.
     */
    public final Optional<Action2> forPluginMenu(final String menuName) {
        final String key = menuName.toLowerCase();
        final Optional<Action2> lazy = forMenu(key);
        if (lazy.isPresent()) {
            return lazy;
        }
        for (Element e : menuItems) {
            if (key.equalsIgnoreCase(e.getAttribute("name"))) {
                return Optional.of(ActionWrapper.wrap(bean.getActionController().getAction(attributesOf(e))));
            }
        }
        LorvoriaAction made = bean.getActionController().getAction(menuName);
        if (made == null && queuedItems.contains(menuName)) {
            // A background plug-in loads after the menus are built: the item its menu element
            // declares is made now, and the plug-in labels it when it loads.
            made = bean.getActionController().getAction(Collections.singletonMap("name", menuName));
        }
        if (made != null) {
            return Optional.of(ActionWrapper.wrap(made));
        }
        return Optional.empty();
    }

    /**
     * Returns true if the plugin was already loaded or has now loaded. An unknown name is looked
     * for as lowercase(name) + ".xml" relative to baseUrl. It returns false when baseUrl is null
     * or the download fails, and then it is retried on the next call.
     */
    public final boolean loadPlugin(String pluginName) {
        if (!loadedPlugins.contains(pluginName)) {
            PluginManager m = this;
            if (m.pluginConfigs.containsKey(pluginName)) {
                PluginConfig config = m.pluginConfigs.get(pluginName);
                m.applyPlugin(m.baseUrl, config);
                m.loadedPlugins.add(pluginName);
                // applyPlugin catches no errors, so reaching this line means the add succeeded and
                // this is always true.
                return m.loadedPlugins.contains(pluginName);
            } else {
                final String fileToLoad = pluginName.toLowerCase() + ".xml";
                if (m.baseUrl == null) {
                    log.error("Unable to download plugin configuration " + fileToLoad + ", plugin XML download not supported in this configuration");
                    return false;
                }
                for (PluginConfig config : m.loadPluginUrl(fileToLoad)) {
                    m.pluginConfigs.put(pluginName, config);
                    m.loadedPlugins.add(pluginName);
                }
                return m.loadedPlugins.contains(pluginName);
            }
        }
        return true;
    }

    /** An effect that puts the task on the background thread each time it is run. */
    private static SideEffect onRun(final SideEffect task) {
        return new SideEffect() {
            @Override
            public void runEffect() {
                TaskScheduler.schedule(task);
            }
        };
    }

    /**
     * Runs queued plugins in insertion order. The scheduled effect is created during construction,
     * before any plugin is queued.
     */
    public final SideEffect backgroundLoader = onRun(new SideEffect() {
        @Override
        public final void runEffect() {
            log.debug("Loading queued plugins");
            for (SideEffect se : queuedPlugins) {
                se.runEffect();
            }
        }
    });
}
