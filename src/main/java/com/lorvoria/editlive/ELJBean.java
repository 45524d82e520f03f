package com.lorvoria.editlive;

import app.editor.AboutDialog;
import app.editor.CaretSelectionManager;
import app.editor.ConfigParam;
import app.editor.Editor;
import app.editor.EditorDocumentManager;
import app.editor.EditorFactory;
import app.editor.EditorMenuBar;
import app.editor.EditorSettingsReader;
import app.editor.EditorStyleManager;
import app.editor.HttpClientFactory;
import app.editor.ImageCacheManager;
import app.editor.ImageUploadContext;
import app.editor.InlineToolbarFactory;
import app.editor.JTextPaneImageManager;
import app.editor.License;
import app.editor.LicenseChecker;
import app.editor.Messages;
import app.editor.PluginManager;
import app.editor.SettingsSource;
import app.editor.SideEffect;
import app.editor.StyleSheetProvider;
import app.editor.SwingTableManager;
import app.editor.TextEditorActions;
import app.editor.ViewManagerAdapter;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.ephoxaction.toolbar.ToolbarFactory;
import com.lorvoria.editlive.http.manager.DataUriHandlerInstaller;
import com.lorvoria.editlive.http.manager.HttpManagerFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorBuilder;
import com.lorvoria.editlive.java2.editor.EditorPanel;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionFilter;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.editlive.view.selection.SelectionManager;
import com.lorvoria.editlive.view.style.StyleManager;
import com.lorvoria.registry.UserRegistry;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The editor as a JavaBean: init builds it from a config XML and a document, and the host and the
 * plug-ins then work through its getters.
 */
public class ELJBean extends JPanel {
  private static final Log log = LogFactory.getLog(ELJBean.class);
  /**
   * Greedy and DOTALL: group 2 runs from the first body start tag to the last closing tag.
   * Example: "<BODY class=x>hi</body >" gives "hi".
   */
  private static final Pattern BODY = Pattern.compile("(<body[^>]*>)(.*)(</body\\s*>)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  /**
   * Copy-on-write, so a plug-in added from another thread does not disturb the loops over plugins.
   */
  private final List<SafeLoadingPlugin> plugins = new CopyOnWriteArrayList<SafeLoadingPlugin>();
  /** Listeners added before init, registered as soon as init makes the context. */
  private final List<EventListener> pageListeners = new CopyOnWriteArrayList<EventListener>();
  private EditorConfig config;
  private EditorContext context;
  private EditorPanel panel;
  private PluginManager pluginManager;
  private HttpManagerFactory httpFactory;
  private CacheManager cacheManager;
  private ActionController actionController;
  private DocumentManager documentManager;
  private ViewManager viewManager;
  private TableManager tableManager;
  private SelectionManager selectionManager;
  private ImageManager imageManager;
  private EditorActions editorActions;
  private ToolbarFactory toolbarFactory;
  /**
   * Volatile, so addPlugin on any thread sees whether init has started the plug-ins.
   */
  private volatile boolean preLoaded;
  private volatile boolean started;

  public ELJBean() {
    super(new BorderLayout());
  }

  /** The version of this editor. */
  public static String getVersion() {
    return "9.0";
  }

  /** The config XML the editor uses when the host gives none. */
  public static String getDefaultConfig() throws IOException {
    // The resource sits next to this class. When it is missing, in is null and reading throws
    // NullPointerException.
    try (InputStream in = ELJBean.class.getResourceAsStream("default_config.xml")) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * Builds the editor on the Swing thread: the config, the context, the licence check, the
   * plug-ins, the editor panel with its menus, then starts the plug-ins.
   *
   * @param configXml the config XML, or null for the default config
   * @param html the document to edit, may be null
   * @param settings the host's startup parameters
   */
  public void init(final String configXml, final String html, final SettingsSource settings,
      final URL documentBase, final URL codeBase) throws Exception {
    // data: URLs (e.g. images written into the page) open through the editor's handler.
    DataUriHandlerInstaller.install();
    // Set before anything else, so init's own messages use the language.
    final String language = param(settings, ConfigParam.setLocale);
    if (language != null) {
      Messages.setLanguage(language);
    }
    // A null configXml means the default config.
    config = EditorConfig.create(parse(configXml == null ? getDefaultConfig() : configXml));
    context = new EditorContext(config, new EditorSettingsReader(config, settings), this, documentBase, codeBase);
    // Listeners added before init are registered here. They stay in the list, and later ones go
    // straight to the broadcaster.
    for (final EventListener listener : pageListeners) {
      context.eventBroadcaster.registerBeanEditorListener(listener);
    }
    context.setDirection(param(settings, ConfigParam.Direction));
    final String crashTimeout = param(settings, ConfigParam.minCrashTimeout);
    if (crashTimeout != null) {
      // The text is trimmed; text that is not a number throws NumberFormatException out of init.
      context.getLoadMonitor().setMinCrashTimeout(Integer.parseInt(crashTimeout.trim()));
    }
    // A registry set before init is kept.
    if (EditorContext.getRegistry() == null) {
      EditorContext.setRegistry(UserRegistry.forCurrentUser());
    }
    // The log level: the page's DebugLevel, else the one Help > Debug Logging left in the registry.
    final String debugLevel = param(settings, ConfigParam.DebugLevel);
    if (debugLevel != null) {
      LogFactory.setLevel(debugLevel);
    } else if (EditorContext.getRegistry().contains("debug_level")) {
      LogFactory.setLevel(EditorContext.getRegistry().getProperty("debug_level"));
    }
    // Needs both the config and the registry, so it comes after them.
    checkLicense(documentBase);

    httpFactory = new HttpClientFactory(context);
    cacheManager = new ImageCacheManager();
    actionController = new ActionController(context);
    pluginManager = PluginManager.create(codeBase, httpFactory.getTextManager(), this, context.getCharset());
    // Plug-ins given by parameter first: loading the config's adds the menu items of all loaded so far.
    pluginManager.loadPlugins(param(settings, ConfigParam.PluginUrls), param(settings, ConfigParam.PluginText),
        param(settings, ConfigParam.PluginTextBaseUrls));
    pluginManager.loadFromConfig(config);

    final Editor platform = EditorFactory.create();
    // The editor opens in source mode only when the startup mode is CODE.
    final boolean sourceMode = context.getSettings().getStartupMode() == EditorMode.CODE;
    // EditorPanel takes this argument as "async": false builds toolbars and layout before it returns.
    panel = EditorBuilder.create(html, null, context, false, sourceMode, config.isStartBackgroundChecking(),
        preLoadPlugins, platform, context.eventBroadcaster, config);
    context.setEditorPanel(panel);
    // Runs preLoad in case EditorBuilder did not. The preLoaded flag makes a second call do
    // nothing.
    preLoadPlugins.runEffect();

    final app.editor.EditorPane pane = context.getDocument();
    viewManager = new ViewManagerAdapter(pane);
    tableManager = new SwingTableManager(viewManager, pane.getDocumentModifier());
    final EditorDocumentManager documents = new EditorDocumentManager(pane.getEditorDocument(), context, tableManager,
        new StyleSheetProvider() {
          public String getStyles() {
            return context.getDocument().getEditorDocument().getStyles();
          }
        }, "true".equalsIgnoreCase(param(settings, ConfigParam.setReturnBodyOnly)));
    // Listens to "document", so the manager hears when the pane gets a new document.
    pane.addPropertyChangeListener("document", documents);
    documentManager = documents;
    selectionManager = new CaretSelectionManager(pane.getEditorCaret());
    imageManager = new JTextPaneImageManager(pane);
    editorActions = new TextEditorActions(pane);
    toolbarFactory = new InlineToolbarFactory(this, new ActionFilter(context), false, platform);
    // Read-only only for "true" in any case; any other value leaves the pane editable.
    if ("true".equalsIgnoreCase(param(settings, ConfigParam.setReadOnly))) {
      pane.setEditable(false);
    }

    add(panel, BorderLayout.CENTER);
    // Every menu bar goes to NORTH, and BorderLayout keeps only the last one added there.
    for (final EditorMenuBar menuBar : panel.createMenus()) {
      add(menuBar, BorderLayout.NORTH);
    }
    context.eventBroadcaster.addListener(new EventListener() {
      public void raiseEvent(final TextEvent event) {
        // The Help menu's About item raises 84.
        if (event.getActionCommand() == 84) {
          new AboutDialog(context.getOwnerFrame(), EditorContext.getProductName(), context.getLicense(), false)
              .setVisible(true);
        }
      }
    });
    // Set before the loop, so a plug-in added from now on is started by addPlugin on the Swing
    // thread.
    started = true;
    for (final SafeLoadingPlugin plugin : plugins) {
      plugin.start();
    }
    // Background plug-in loading runs last, once the editor is built and the plug-ins are started.
    pluginManager.backgroundLoader.runEffect();
  }

  /** Runs once, before the document is read or else right after the editor is built. */
  private final SideEffect preLoadPlugins = new SideEffect() {
    public void runEffect() {
      if (!preLoaded) {
        preLoaded = true;
        for (final SafeLoadingPlugin plugin : plugins) {
          plugin.preLoad();
        }
      }
    }
  };

  /**
   * The licence of the config's license element (none: no key) is checked against the host of
   * the document base. Only a licence that passes is kept; otherwise the user sees why.
   */
  private void checkLicense(final URL documentBase) {
    final ConfigItem item = config.getRootItem().getFirstChildItem("license");
    final License license = new License(item == null ? Collections.<String, String>emptyMap() : item.getSettings());
    // Without a document base or host, the licence is checked against "".
    final String host = documentBase == null || documentBase.getHost() == null ? "" : documentBase.getHost();
    final LicenseChecker checker = new LicenseChecker(EditorContext.getRegistry(), license, host);
    // Any other status leaves the context without a licence, so isLicensedForEnterpriseEdition
    // returns false.
    if (checker.checkRegistration() == LicenseChecker.LicenseStatus.LICENSED) {
      context.setLicense(license);
    } else if (checker.getMessage() != null) {
      log.warn(checker.getMessage());
      JOptionPane.showMessageDialog(this, checker.getMessage(), Messages.getMessage(1536), JOptionPane.WARNING_MESSAGE);
    }
  }

  private static Document parse(final String xml) throws Exception {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // The text is handed to the parser as UTF-8 bytes.
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  private static String param(final SettingsSource settings, final ConfigParam name) {
    // Every parameter read is recorded, even when it has no value.
    settings.recordAccess(name);
    return settings.get(name);
  }

  /** Takes a plug-in; it is started with the editor, or at once when the editor already runs. */
  public void addPlugin(final SafeLoadingPlugin plugin) {
    plugins.add(plugin);
    // Before start, init's loops pick up the plug-in. After it, preLoad and start run later on the
    // Swing thread.
    if (started) {
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          plugin.preLoad();
          plugin.start();
        }
      });
    }
  }

  /** The load error of the document, or null when it loaded. */
  public String getErrorMessage() {
    return panel == null ? null : panel.getErrorMessage();
  }

  // ---- the document

  /** The document for the page: what the body holds when it set setReturnBodyOnly, else the whole HTML. */
  public String getDocument() {
    // Only the exact string "true" gives the body.
    return "true".equals(documentManager.getReturnBodyOnly()) ? getBody() : html();
  }

  /** The whole document as HTML, from the view the user works in; its local images are uploaded first. */
  private String html() {
    // Local images are uploaded on every call, as part of reading the document.
    new ImageUploadContext(context).uploadLocalResources();
    return context.getEditorPane().getHtml();
  }

  /** Replaces the document; the editor counts as unmodified afterwards. */
  public void setDocument(final String html) {
    context.getEditorPane().loadHtml(html, null, true);
  }

  /** The HTML inside the body element. */
  public String getBody() {
    final String html = html();
    final Matcher body = BODY.matcher(html == null ? "" : html);
    // Without a body element the whole HTML is returned; a null html gives null.
    return body.find() ? body.group(2) : html;
  }

  /** Replaces what the body holds, keeping the head. */
  public void setBody(final String body) {
    final String html = html();
    final Matcher current = BODY.matcher(html == null ? "" : html);
    // Only the text between the body tags is replaced. Without a body element, a minimal new
    // document replaces everything.
    setDocument(current.find()
        ? html.substring(0, current.end(1)) + body + html.substring(current.start(3))
        : "<html><body>" + body + "</body></html>");
  }

  /**
   * Puts the HTML in place of the selection, or at the caret, as one undo step, which is there even
   * when nothing changed: Insert HTML undoes an insert that showed nothing.
   */
  public void insertHTMLAtCursor(final String html) {
    final app.editor.EditorPane pane = context.getDocument();
    // Both offsets are read first, so the removal and the insert use the same start.
    final int start = pane.getSelectionStart();
    final int end = pane.getSelectionEnd();
    // Change tracking is off during the edit and is turned back on in finally, even after an
    // error.
    context.getEditorPane().disableChangeTracking();
    context.getEditorPane().captureDocumentState();
    try {
      // An empty edit goes to every undo listener first, so the undo step exists even when the
      // insert changes nothing.
      for (final UndoableEditListener listener : pane.getEditorDocument().getUndoableEditListeners()) {
        listener.undoableEditHappened(new UndoableEditEvent(pane.getEditorDocument(), new AbstractUndoableEdit()));
      }
      // With only a caret, nothing is removed.
      if (end > start) {
        getDocumentModifier().remove(start, end);
      }
      getDocumentModifier().insertHtml(start, html);
    } catch (BadLocationException e) {
      // A bad offset is logged, not thrown. The selection may already be removed without the HTML
      // being inserted.
      log.error("Unable to insert HTML at " + start, e);
    } finally {
      context.getEditorPane().enableChangeTracking();
    }
  }

  // ---- for the host and the plug-ins

  public EditorContext getContext() {
    return context;
  }

  public EditorPanel getEditorPanel() {
    return panel;
  }

  /** The root of the config. */
  public ConfigItem getConfig() {
    return config.getRootItem();
  }

  public String getBaseURL() {
    // Null when there is no base URL.
    return context.getBaseUrl() == null ? null : context.getBaseUrl().toExternalForm();
  }

  /** True when the licence includes the Enterprise Edition; prompt lets the licence tell the user. */
  public boolean isLicensedForEnterpriseEdition(final boolean prompt) {
    final License license = context.getLicense();
    // Without a licence it is false, and no prompt is shown.
    return license != null && license.checkAccess(prompt);
  }

  public EventBroadcaster getEventBroadcaster() {
    return context.eventBroadcaster;
  }

  /** Hears the editor's events from the start of init on, e.g. the plug-in scripts sent during it. */
  public void addPageListener(final EventListener listener) {
    // Once init has made the context, listeners go straight to the broadcaster.
    if (context != null) {
      context.eventBroadcaster.registerBeanEditorListener(listener);
    } else {
      pageListeners.add(listener);
    }
  }

  public DocumentModifier getDocumentModifier() {
    return context.getEditorPane().getDocumentModifier();
  }

  /** The design pane. */
  public LorvoriaEditorPane getEditorPane() {
    // Null before init, or while the context has no editor pane.
    return context == null || context.getEditorPane() == null ? null : context.getDocument();
  }

  public JScrollPane getScrollPane() {
    return context.getEditorPane().getDesignScroll();
  }

  /** The main toolbar, or null before it is built. */
  public JComponent getToolBar() {
    // panel is null until init builds it.
    return panel.getToolbar();
  }

  public DocumentManager getDocumentManager() {
    return documentManager;
  }

  public ViewManager getViewManager() {
    return viewManager;
  }

  public TableManager getTableManager() {
    return tableManager;
  }

  public SelectionManager getSelectionManager() {
    return selectionManager;
  }

  public ImageManager getImageManager() {
    return imageManager;
  }

  /** The styles of the document shown now. */
  public StyleManager getStyleManager() {
    // A new manager on every call, bound to the document shown at that moment.
    return new EditorStyleManager(context.getDocument().getEditorDocument(), context.eventBroadcaster);
  }

  public EditorActions getEditorActions() {
    return editorActions;
  }

  public ActionController getActionController() {
    return actionController;
  }

  public CustomTagController getCustomTagController() {
    return context.getCustomTagController();
  }

  public ToolbarFactory getToolbarFactory() {
    return toolbarFactory;
  }

  public HttpManagerFactory getHttpFactory() {
    return httpFactory;
  }

  public CacheManager getCacheManager() {
    return cacheManager;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public void addImagePreProcessor(final PreProcessor preProcessor) {
    context.getPreProcessors().add(preProcessor);
  }

  public void addPasteFilter(final PasteFilter filter) {
    context.addPasteFilter(filter);
  }
}
