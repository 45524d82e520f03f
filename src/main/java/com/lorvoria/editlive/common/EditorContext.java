package com.lorvoria.editlive.common;

import app.editor.Consumer;
import app.editor.EditorEventBroadcaster;
import app.editor.EditorEventSource;
import app.editor.EditorSettingsReader;
import app.editor.Function;
import app.editor.ImageDialogSpec;
import app.editor.ImportMode;
import app.editor.IntRect;
import app.editor.LabelFormatter;
import app.editor.License;
import app.editor.LoadMonitor;
import app.editor.LoadTimeoutMonitor;
import app.editor.Optional;
import app.editor.Repository;
import app.editor.Supplier;
import app.editor.UndoHistory;

import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.EditorPane;
import com.lorvoria.editlive.java2.editor.EditorPanel;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.registry.Registry;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;

/**
 * One editor's shared state: its config and settings, its event broadcaster, panes, undo history
 * and load monitor, the document's base, charset, file and paste choices, and what the host and
 * the plugins hand in.
 */
public class EditorContext implements EditorInfo {
  /**
   * Static, so one store and one set of licence strings serve every editor in the JVM. volatile
   * makes a registry set on one thread visible to the others.
   */
  private static volatile Registry registry;
  /**
   * Iterating over a synchronized set still needs a lock on the set itself.
   */
  private static final Set<String> licenseStrings = Collections.synchronizedSet(new HashSet<String>());

  /** The broadcaster every command and state event of this editor goes through. */
  public final EditorEventSource eventBroadcaster = new EditorEventBroadcaster();
  /** The broadcaster, as the image code names it. */
  public final EditorEventSource events = eventBroadcaster;
  /** The broadcaster, as the image and embed views name it. */
  public final EditorEventSource uploader = eventBroadcaster;
  /**
   * Added as a listener of the broadcaster in the constructor, so it follows event 98 from the
   * start.
   */
  public final Gridlines gridlines;
  /** Told of each document change (the value is the modified flag). */
  public final List<Consumer<Boolean>> changeListeners = new CopyOnWriteArrayList<Consumer<Boolean>>();
  /** The component the host shows the editor in. */
  public final Component hostComponent;

  private final EditorConfig config;
  private final EditorSettingsReader settings;
  private final URL documentBase;
  private final URL codeBase;
  private final Charset charset;
  private final LoadMonitor loadMonitor = new LoadTimeoutMonitor();
  private final UndoHistory undoManager;
  private final LabelFormatter labelFormatter = new LabelFormatter();
  private final CustomTagController customTagController = new CustomTagController();
  private final Map<String, String> customTags = Collections.synchronizedMap(new HashMap<String, String>());
  private final List<PasteFilter> pasteFilters = new CopyOnWriteArrayList<PasteFilter>();
  private final List<PreProcessor> preProcessors = new CopyOnWriteArrayList<PreProcessor>();
  private final List<ImageDialogSpec> imageDialogDescriptors = new CopyOnWriteArrayList<ImageDialogSpec>();
  /**
   * Guarded by this; it is read and changed only inside the synchronized methods.
   */
  private final List<Object[]> tabs = new ArrayList<Object[]>();

  private volatile ActionHandler actionHandler;
  private volatile EditorPane editorPane;
  private volatile EditorPanel editorPanel;
  private License license;
  private HTTPRequestCallback httpRequestCallback;
  private FileUploader fileUploader;
  private Repository repository;
  private String filePath;
  private volatile boolean modified;
  private ImportMode pasteOption = ImportMode.NONE;
  private String direction;
  private volatile int topInset;

  /** Local images may be inserted when they can be uploaded, or when the config allows them anyway. */
  public final Supplier<Boolean> localImagesAllowed = new Supplier<Boolean>() {
    public final Boolean get() {
      // Checked on each call, so setting a repository later changes the answer.
      return hasUploadHandler() || config.allowsLocalImagesWithoutUploader();
    }
  };

  /** The top inset of the design view in pixels: the bottom of the toolbar laid over it. */
  public final Supplier<Integer> insetProvider = new Supplier<Integer>() {
    public final Integer get() {
      return topInset;
    }
  };

  private volatile Optional<SpellChecker> spellChecker = Optional.empty();

  /** The loaded spell checker, empty while none is loaded; asking never loads one. */
  public final Supplier<Optional<SpellChecker>> spellingProvider = new Supplier<Optional<SpellChecker>>() {
    public final Optional<SpellChecker> get() {
      return spellChecker;
    }
  };

  /** An image source as a URL against the document base; null when it is no URL. */
  public final Function<String, URL> resolver = new Function<String, URL>() {
    public final URL apply(final String src) {
      try {
        return documentBase == null ? new URL(src) : new URL(documentBase, src);
      } catch (MalformedURLException e) {
        return null;
      }
    }
  };

  /**
   * @param documentBase the page or document URL relative addresses are resolved against (may be null)
   * @param codeBase where the editor's own files are served from (may be null)
   */
  public EditorContext(final EditorConfig config, final EditorSettingsReader settings,
      final Component hostComponent, final URL documentBase, final URL codeBase) {
    this.config = config;
    this.settings = settings;
    this.hostComponent = hostComponent;
    this.documentBase = documentBase;
    this.codeBase = codeBase;
    this.charset = config.getCharset().goodOption().orElseValue(null);
    this.gridlines = new Gridlines(config.isShowGridlines());
    eventBroadcaster.addListener(gridlines);
    // The pane is reached through a supplier because it is set only later by setEditorPane; the
    // undo history always sees the current pane.
    this.undoManager = new UndoHistory(eventBroadcaster, new Supplier<EditorPane>() {
      public final EditorPane get() {
        return editorPane;
      }
    }, new Consumer<Boolean>() {
      public final void consume(final Boolean dirty) {
        // The flag is stored before the listeners are told, so a listener reading isModified
        // already sees the new value.
        setModified(dirty.booleanValue());
        for (final Consumer<Boolean> listener : changeListeners) {
          listener.consume(dirty);
        }
      }
    });
  }

  public static Registry getRegistry() {
    return registry;
  }

  /** The per-user store, set once by the host at start. */
  public static void setRegistry(final Registry userRegistry) {
    registry = userRegistry;
  }

  /** The licence strings granted so far; the licence code adds to it, nothing else does. */
  public static Collection<String> getLicenseStrings() {
    return licenseStrings;
  }

  public static String getProductName() {
    return "HTML Editor";
  }

  public final EditorConfig getConfig() {
    return config;
  }

  public final EditorSettingsReader getSettings() {
    return settings;
  }

  /** The document's charset from the config, or null when the config names one Java lacks. */
  public final Charset getCharset() {
    return charset;
  }

  public final URL getBaseUrl() {
    return documentBase;
  }

  public final URL getDocumentUrl() {
    return documentBase;
  }

  public final String getPageUrlText() {
    return documentBase == null ? null : documentBase.toExternalForm();
  }

  public final URL getCodeBase() {
    return codeBase;
  }

  public final Frame getOwnerFrame() {
    return JOptionPane.getFrameForComponent(hostComponent);
  }

  public final LoadMonitor getLoadMonitor() {
    return loadMonitor;
  }

  public final UndoHistory getUndoManager() {
    return undoManager;
  }

  public final LabelFormatter getLabelFormatter() {
    return labelFormatter;
  }

  public final CustomTagController getCustomTagController() {
    return customTagController;
  }

  public final Map<String, String> getCustomTags() {
    return customTags;
  }

  public final ActionHandler getActionHandler() {
    return actionHandler;
  }

  public final ActionHandler getActionFactory() {
    return actionHandler;
  }

  public final void setActionHandler(final ActionHandler actionHandler) {
    this.actionHandler = actionHandler;
  }

  public final EditorPane getEditorPane() {
    return editorPane;
  }

  public final void setEditorPane(final EditorPane editorPane) {
    this.editorPane = editorPane;
  }

  public final EditorPanel getEditorPanel() {
    return editorPanel;
  }

  /** The design pane's commands, e.g. its Delete key's action. */
  public final EditorPane.Commands getCommands() {
    // Needs the pane set first; before setEditorPane this throws a NullPointerException.
    return editorPane.getCommands();
  }

  public final void setEditorPanel(final EditorPanel editorPanel) {
    this.editorPanel = editorPanel;
  }

  /** The spell checker the spelling plug-in loaded, which spellingProvider gives from now on. */
  public final void setSpellChecker(final Optional<SpellChecker> checker) {
    spellChecker = checker;
  }

  /** The design pane, which holds the document and gives its HTML. */
  public final app.editor.EditorPane getDocument() {
    // The same holds here: there is no document before setEditorPane.
    return (app.editor.EditorPane) editorPane.getTextPane();
  }

  /** The installed font families, read once. */
  private List<String> fontFamilies;

  /** The font families the toolbar's "Select" font list offers: those installed on this system. */
  public final List<String> getFontSettings() {
    // The system is asked once; fonts installed later are not offered.
    if (fontFamilies == null) {
      fontFamilies = Collections.unmodifiableList(Arrays.asList(
          GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
    }
    return fontFamilies;
  }

  public final License getLicense() {
    return license;
  }

  public final void setLicense(final License license) {
    this.license = license;
  }

  public final HTTPRequestCallback getHttpRequestCallback() {
    return httpRequestCallback;
  }

  public final FileUploader getFileUploader() {
    return fileUploader;
  }

  public final Repository getRepository() {
    return repository;
  }

  public final void setRepository(final Repository repository) {
    this.repository = repository;
  }

  /** The upload address from the config, resolved against the document base. */
  public final String getPostAcceptorUrl() {
    return config.resolveUploadHref(documentBase);
  }

  /** Files can be uploaded through a plugin's uploader, a repository or the post acceptor. */
  public final boolean hasUploadHandler() {
    final String postAcceptor;
    // The post acceptor counts only when its URL is neither null nor empty; the assignment keeps
    // it to one resolution.
    return fileUploader != null || repository != null
        || ((postAcceptor = getPostAcceptorUrl()) != null && !postAcceptor.isEmpty());
  }

  public final String getFilePath() {
    return filePath;
  }

  public final void setFilePath(final String filePath) {
    this.filePath = filePath;
  }

  public final boolean isModified() {
    return modified;
  }

  public final void setModified(final boolean modified) {
    this.modified = modified;
  }

  /** The file is deleted when the program ends. */
  public final void registerTempFile(final File file) {
    // The file is deleted only on a normal exit of the JVM; a killed process leaves it behind.
    file.deleteOnExit();
  }

  public final PasteFilter[] getPasteFilters() {
    // The filters come back as an array copy in the order they were added, and a filter added
    // later does not appear in an array already handed out.
    return pasteFilters.toArray(new PasteFilter[0]);
  }

  public final void addPasteFilter(final PasteFilter filter) {
    pasteFilters.add(filter);
  }

  /** The image pre-processors, in the order added; the list is live. */
  public final List<PreProcessor> getPreProcessors() {
    // A copy-on-write list, so iterating over it while a plug-in adds one does not fail.
    return preProcessors;
  }

  /** The plugin panels of the image dialog; the list is live. */
  public final List<ImageDialogSpec> getImageDialogDescriptors() {
    return imageDialogDescriptors;
  }

  /** The paste mode chosen for the next paste; NONE lets the config and the user decide. */
  public final ImportMode getPasteOption() {
    return pasteOption;
  }

  public final void setPasteOption(final ImportMode pasteOption) {
    this.pasteOption = pasteOption;
  }

  /** The text direction the host asked for ("ltr" or "rtl"), or null. */
  public final String getDirection() {
    return direction;
  }

  public final void setDirection(final String direction) {
    this.direction = direction;
  }

  /** Sets the label of the tab that shows the mode, adding the tab if there is none yet. */
  public final synchronized void setContent(final String label, final EditorMode mode) {
    // Modes are matched by identity, not equals. The first tab with that mode is relabelled and
    // keeps its position.
    for (final Object[] tab : tabs) {
      if (tab[1] == mode) {
        // getTab hands out this same array, so a caller still holding it sees the new label.
        tab[0] = label;
        return;
      }
    }
    tabs.add(new Object[] {label, mode});
  }

  /** Tab i as {label, mode}, or null past the last tab. */
  public final synchronized Object[] getTab(final int i) {
    // A negative index also gives null.
    return i >= 0 && i < tabs.size() ? tabs.get(i) : null;
  }

  /** The mode of tab i, or null past the last tab. */
  public final Object getEntry(final int i) {
    final Object[] tab = getTab(i);
    // Index 0 is the label and index 1 is the mode.
    return tab == null ? null : tab[1];
  }

  /** Takes the bounds of the toolbar laid over the editor; its bottom becomes the top inset. */
  public final void applyPayload(final Object payload) {
    // The payload must be an IntRect; any other value throws a ClassCastException, and null a
    // NullPointerException.
    topInset = ((IntRect) payload).bottom();
  }

  /** Whether table gridlines show; follows event 98, whose value is the new state. */
  public static final class Gridlines implements EventListener {
    private volatile boolean visible;

    Gridlines(final boolean visible) {
      this.visible = visible;
    }

    public final boolean isVisible() {
      return visible;
    }

    public final void raiseEvent(final TextEvent event) {
      if (event.getActionCommand() == 98) {
        // Any text other than "true" in some case, including none, hides the gridlines.
        visible = "true".equalsIgnoreCase(event.getExtraString());
      }
    }
  }
}
