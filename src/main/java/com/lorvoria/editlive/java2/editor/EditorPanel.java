/*
 * Assembles the editor's Swing panel: a layered pane holding the editor pane, an optional tab row
 * around it, and a north panel stacking the toolbar, element path bar and support panels. create()
 * loads the initial HTML, then registers the panel for editor events, sets initial modes and marks
 * it ready, directly or through TaskScheduler. loadToolbars() builds tabs and the toolbar;
 * layoutComponents() and rebuildPanels() rebuild the component tree and do nothing useful until
 * ready is set and the toolbar exists. raiseEvent reacts to broadcast event ids, and id 6 tears
 * the panel down. Work runs on the Swing thread or inline depending on the async flag, which
 * loadToolbars clears once initialization finishes.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.ToolbarDisplay;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.mode.EditorMode;

import app.editor.ElementPathBar;
import app.editor.StatusTabbedPane;
import app.editor.EditorMenuBar;
import app.editor.ToolBarBuilder;
import app.editor.Messages;
import app.editor.Platform;
import app.editor.Fonts;
import app.editor.PlatformStyle;
import app.editor.SideEffect;
import app.editor.Consumer;
import app.editor.Function;
import app.editor.Supplier;
import app.editor.Optional;
import app.editor.Unit;
import app.editor.TaskScheduler;
import app.editor.SwingTasks;
import app.editor.ComponentFactory;
import app.editor.WrapLayoutStrategy;
import app.editor.LayoutPanel;
import app.editor.Editor;
import app.editor.Command;
import app.editor.ImmutableInsets;
import app.editor.ToolbarPosition;
import app.editor.EditorEventSource;
import app.editor.EditorSettingsReader;
import app.editor.Dispatcher;
import app.editor.EventFactory;
import app.editor.LayeredLayout;
import app.editor.ModeSwitcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.ToolTipManager;
import javax.swing.text.Element;

/**
 * Panel holding the editor together with its toolbars, tabs and support panels.
 * When created asynchronously, toolbar loading and layout are scheduled instead of being run directly.
 */
public class EditorPanel extends JPanel implements EventListener {
  static final Log log = LogFactory.getLog(EditorPanel.class);

  final EditorConfig config;

  /**
   * Stays null until the toolbar task in loadToolbars runs while ready; contentListener and
   * rebuildPanels skip the toolbar while it is null.
   */
  JComponent toolbar;

  private EditorPane editor;

  EditorContext editorContext;

  final Editor settings;

  private StatusTabbedPane tabs;

  final JPanel northPanel;

  private JComponent menu;

  /**
   * Whether the element path bar is stacked in northPanel; set from the document navigator setting
   * and toggled by event 222.
   */
  private boolean sourceViewActive;

  private boolean toolbarsVisible = true;

  private final ActionHandler actionHandler;

  private boolean useTabs = true;

  /**
   * Set under lock by create's task and cleared by event 6; volatile because the toolbar task
   * reads it without the lock.
   */
  volatile boolean ready;

  private final Object lock = new Object();

  /**
   * Set by create whether or not loading failed; notifyLoaded broadcasts 319 only once this is
   * true.
   */
  private boolean loaded;

  private Exception loadError;

  /**
   * Starts as create's argument and is cleared at the end of loadToolbars' first task, after which
   * runMaybeAsync runs work inline.
   */
  private boolean async = true;

  private final List<JComponent> supportPanels = new ArrayList<JComponent>(1);

  /**
   * Passed to the editor on each mode switch so the panel is laid out again afterwards.
   */
  private final SideEffect modeRunnable = new SideEffect() {
    public final void runEffect() {
      layoutComponents();
    }
  };

  private final JLayeredPane layeredPane;

  private final JPanel glassPanel;

  /**
   * Handed to ToolBarBuilder; it ignores commands until the toolbar exists.
   */
  final Consumer<Command> contentListener = new Consumer<Command>() {
    public final void consume(Command command) {
      if (toolbar != null) {
        editorContext.applyPayload(command.getPayload());
        // Both views make room at the top for the toolbar laid over them.
        new MarginConsumer(editor).consume(editorContext.insetProvider.get());
      }
    }
  };

  /**
   * False when tabs are not docked, or when strict mode is on and settings hide the tabs.
   */
  final boolean useGridLayout;

  /**
   * Dispatched once at the end of every rebuildPanels call.
   */
  public final Dispatcher<Function<Unit,Unit>, Unit> layoutEvents = Dispatcher.createDefault();
  
  private final ToolbarDisplay toolbarPosition;

  private EditorPanel(EditorContext editorContext, boolean async, boolean strict, Editor settings, ActionHandler actionHandler, final EditorPane editor, EditorConfig config) {
    super(new BorderLayout());

    this.config = config;
    this.async = async;
    this.settings = settings;
    this.editorContext = editorContext;
    this.actionHandler = actionHandler;
    this.editor = editor;

    EditorSettingsReader editorSettings = editorContext.getSettings();
    useGridLayout = config.getTabPlacement().docked && (!strict || !editorSettings.shouldHideTabs());

    loadError = null;

    // The toolbar gets this gap below it and support panels get it above them, because the two
    // calls swap top and bottom.
    final int bottom = PlatformStyle.MAC.insets.top;
    {
      final int top = 0;
      toolbarConstraints = createConstraints(settings, top, bottom, useGridLayout);
      supportConstraints = createConstraints(settings, bottom, top, useGridLayout);
    }

    {
      // True unless the platform is legacy and grid layout is also used.
      final boolean ensureNonZeroSize = !Platform.isLegacy(settings) || !useGridLayout;
      final JPanel northPanel = new NorthPanel(ensureNonZeroSize);
      this.northPanel = northPanel;
    }
    northPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
    northPanel.setMinimumSize(new Dimension(0, 0));
    // Y_AXIS stacks children top to bottom in the order rebuildPanels adds them.
    northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

    final JLayeredPane layeredPane;
    {
      layeredPane = new JLayeredPane();
      ComponentFactory.configure(layeredPane);
      // Not focusable itself: the tabs' focus request (FocusRequestTask) then leaves the focus in
      // the editor pane that it holds.
      layeredPane.setFocusable(false);
    }
    // The editor sits on the default layer; in floating mode rebuildPanels puts glassPanel on the
    // palette layer above it.
    layeredPane.setLayout(new LayeredLayout());
    JComponent dep = editor;
    layeredPane.add(dep, JLayeredPane.DEFAULT_LAYER);
    this.layeredPane = layeredPane;

    final LayoutPanel glassPanel = LayoutPanel.create(WrapLayoutStrategy.of(ImmutableInsets.of(0, 0, 0, 0)));
    glassPanel.setName("glassyKnoll");
    ComponentFactory.configure((Component) glassPanel);
    glassPanel.setBorder(BorderFactory.createEmptyBorder(7, 8, 0, 0));
    glassPanel.setOpaque(false);
    this.glassPanel = glassPanel;

    this.toolbarPosition = config.getToolbarDisplay();
    // In floating mode the toolbar lies over the editor, so glassPanel copies the cursor of the
    // text pane, or of the source pane after event 30.
    if (this.toolbarPosition == ToolbarDisplay.floating) {

      editor.textPane.cursorDispatcher.add(new Consumer() {
        public final void consume(Object o) {
          final Cursor state = (Cursor) o;
          glassPanel.setCursor(state);
        }
      });
      editorContext.eventBroadcaster.addListener(new EventListener() {
        public final void raiseEvent(TextEvent event) {
          final int id = event.getActionCommand();
          if (id == 29) {
            glassPanel.setCursor(editor.textPane.getCursor());
          } else if (id == 30) {
            glassPanel.setCursor(editor.sourcePane.getCursor());
          }
        }
      });
    }
  }

  /**
   * Returns empty unless the platform supports grid layout and useGridLayout is set; otherwise the
   * constraints fill both ways and take the full row.
   */
  private static Optional<GridBagConstraints> createConstraints(Editor settings, int top, int bottom, boolean useGridLayout) {
    if (Platform.supportsGrid(settings) && useGridLayout) {
      ImmutableInsets insets = ImmutableInsets.of(top, 0, bottom, 0);

      {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = insets.toInsets();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;

        return Optional.of(constraints);
      }
    } else {
      return Optional.empty();
    }
  }

  public static EditorPanel create(final String source0, final String styles0, final EditorContext editorContext, final boolean async, boolean strict, Editor settings, ActionHandler actionHandler, final EditorPane editor) {

    final EditorPanel panel = new EditorPanel(editorContext, async, strict, settings, actionHandler, editor, editorContext.getConfig());

    try {
      {
        final String source = source0;
        final String styles = styles0;
        log.debug("Loading content");
        try {
          // Loads only when source or styles is non-empty; if loadHtml throws, the raw source is
          // set instead, and any failure of that goes to loadError while loaded is still set.
          if (( source != null && !source.isEmpty()) || (styles != null && !styles.isEmpty())) {
            try {
              if (log.isDebugEnabled()) {
                log.debug("Source: " + source);
                log.debug("Styles: " + styles);
              }
              panel.editor.loadHtml(source, styles, true);
            } catch (Exception e) {
              // If loading fails we'll just set the source
              log.debug("Caught exception while setting source.", e);
              panel.editor.setHtmlSource(source);
            }
          } else {
            log.debug("No initial source or styles, skipping setSource.");
          }
        }
        catch (Exception e) {
          panel.loadError = e;
          log.error("Exception while setting source.", e);
        } finally {
          panel.loaded = true;
          log.debug("Epane loaded.");
        }
      }
      
      {
        // Order matters: the panel listens for events and has its modes set before ready is raised
        // under lock. Only the synchronous path goes on to loadToolbars and layoutComponents here.
        final SideEffect task = new SideEffect() {
          public final void runEffect() {

            editorContext.eventBroadcaster.addListener(panel);
            panel.setInitialModes();
            synchronized (panel.lock) {
              // panel.ready means that the rest of the gui can do its layout
              // things which require all of the information from this method.
              panel.ready = true;
            }
            if (!async) {
              panel.loadToolbars();
              panel.layoutComponents();
            }
          }
        };
        if (async) {
          TaskScheduler.schedule(task);
        } else {
          task.runEffect();
        }
      }

      // special code to ensure that we always invalidate & repaint this guy after the size has changed.
      panel.addComponentListener(new ComponentAdapter() {
        private int lastWidth;

        // Lays out again only on width changes; lastWidth starts at 0, so the first non-zero width
        // always triggers it.
        public final void componentResized(ComponentEvent event) {
          int w = panel.getWidth();
          if (w != lastWidth) {
            lastWidth = w;
            panel.layoutComponents();
          }
        }
      });

    } catch (Exception e) {
      log.fatal("Failed to create editor.", e);
      panel.loadError = e;
      panel.loaded = true;
    }
    return panel;
  }

  /**
   * Returns null without an error, and "" when the exception has no message.
   */
  public final String getErrorMessage() {
    if (loadError == null) {
      return null;
    } else {
      if (loadError.getMessage() == null) {
        return "";
      } else {
        return loadError.getMessage();
      }
    }
  }

  public final void loadToolbars() {
    // Captured before the first task can clear this.async, so the toolbar task below is scheduled
    // by the mode that applied when this method was called.
    boolean async = this.async;

    runMaybeAsync(new SideEffect() {
      public final void runEffect() {
        log.debug("about to create tab row");
        createTabs();
        log.debug("about to create support panels");
        createSupportPanels();
        log.debug("Main component frame init complete");
        notifyLoaded();
        ModeSwitcher.switchMode(editorContext.getSettings().getStartupMode(), editorContext.eventBroadcaster);

        EditorPanel.this.async = false; // editor is fully initialised, run synchronously from now on.
      }
    });

    try {
      {
        final List list = actionHandler.getToolbarItems();

        log.debug("creating toolbar");

        if (editorContext.getSettings().isTooltipsDisabled()) {
          // ToolTipManager's shared instance is global, so this turns tooltips off for every
          // component, not only this panel.
          ToolTipManager.sharedInstance().setEnabled(false);
        }
        
      {

          final EditorPanel panel = this;
        // Does nothing if the panel is not ready yet, leaving toolbar null. Otherwise it builds
        // the toolbar on the Swing thread and broadcasts 269, which raiseEvent answers with
        // revalidate.
        final SideEffect task = new SideEffect() {
          public final void runEffect() {
            if (panel.ready) {
              panel.toolbar = SwingTasks.call(new Supplier<JComponent>() {
                public final JComponent get() {
                  return ToolBarBuilder.buildToolBar(list, panel.config, panel.settings, contentListener, useGridLayout);
                }
              });

              log.debug("toolbars created");
              EditorPanel.this.editorContext.eventBroadcaster.broadcastSimpleEvent(269);
            }
          }
        };
          if (async) {
            log.debug("async population of toolbar");
            TaskScheduler.schedule(task);
          } else {
            log.debug("sync population of toolbar");
            task.runEffect();
          } 
        }
      }

      {
        // Runs right after the toolbar task is scheduled or run, without waiting for it.
        ConfigItem item = EditorPanel.this.config.getRootItem();
        actionHandler.applyConfig(item);
      } 
    } catch (Exception e) {
      log.fatal("Failed to create toolbar.", e);
    }
  }

  protected final void notifyLoaded() {
    if (loaded) {
      editorContext.eventBroadcaster.broadcastSimpleEvent(319);
    }
  }

  /**
   * Async work goes through SwingTasks.run; otherwise the task runs on the calling thread.
   */
  private void runMaybeAsync(SideEffect task) {
    if (async) {
      SwingTasks.run(task);
    } else {
      task.runEffect();
    }
  }

  /**
   * Design content is set only when the context has no first tab; code content is added whenever
   * the source editor is enabled.
   */
  protected final void setInitialModes() {
    useTabs = config.getTabPlacement().docked;


    if (editorContext.getTab(0) == null) {
      setEditorContent(Messages.getMessage(855), EditorMode.DESIGN);
    }

    if (config.isSourceEditorEnabled()) {
      setEditorContent(Messages.getMessage(854), EditorMode.CODE);
    }
  }

  private void setEditorContent(String value, EditorMode mode) {
    editorContext.setContent(value, mode);
  }

  /**
   * Adds one tab per context tab from index 0 up to the first null. useTabs is then reset to
   * useGridLayout, so the tab pane is used as the centre component only under grid layout.
   */
  protected final void createTabs() {
    if (useTabs) {
      log.debug("Creating tabs");
      tabs = new StatusTabbedPane(editorContext, layeredPane, "tabs");
      Fonts.applyRegular(tabs);
      for (int i = 0; editorContext.getTab(i) != null; i++) {
        Object[] tab = editorContext.getTab(i);
        tabs.addPanelTab(tab[0].toString());
      }
      ToolbarPosition placement = config.getTabPlacement();

      tabs.applyPlacement(placement);
      useTabs = useGridLayout;
    }
  }

  /**
   * sourceViewActive is set before the 222 event goes out, so this panel's raiseEvent does not
   * take its switch-on branch for that event.
   */
  protected final void createSupportPanels() {
    final EditorEventSource broadcaster = editorContext.eventBroadcaster;

    sourceViewActive = config.isShowDocumentNavigator();
    SwingTasks.run(new SideEffect() {
      public final void runEffect() {
        if (sourceViewActive) {
          TextEvent documentNavs = EventFactory.create(222, "true");
          broadcaster.broadcastEvent(documentNavs);
        }
      }
    });
  }

  public final void refreshEditor() {
    if (editor != null) {
      editor.scheduleFocusRestore();
    }
  }

  public void raiseEvent(TextEvent event) {
    switch (event.getActionCommand()) {
    case 222: {
      // On switch-on, after the layout, event 207 carries the character element at the caret
      // position.
      if (!sourceViewActive && "true".equalsIgnoreCase(event.getExtraString())) {
        sourceViewActive = true;
        layoutComponents();

        SwingTasks.run(new SideEffect() {
          public final void runEffect() {
            JTextPane textPane = editor.getTextPane();
            Element element = editor.getDocument().getCharacterElement(textPane.getCaretPosition());
            editorContext.eventBroadcaster.broadcastEvent(EventFactory.create(207, element));
          }
        });
      } else if (sourceViewActive && "false".equalsIgnoreCase(event.getExtraString())) {
        sourceViewActive = false;
        layoutComponents();
      }
      break;
    }
    case 228:
      layoutComponents();
      break;
    case 269:
      revalidate();
      break;
    case 30:
      switchMode(EditorMode.CODE);
      break;
    case 29:
      switchMode(EditorMode.DESIGN);
      break;
    case 6: {
      // Clearing ready under lock stops any later layout task from rebuilding; the nulled fields
      // make the panel unusable after event 6.
      synchronized (lock) {
        // this editor can no longer be used by anyone.
        ready = false;
        editorContext = null;
        tabs = null;
        editor = null;
        toolbar = null;
        menu = null;
      }
      removeAll();
      break;
    }
    default:
      break;
    }
  }

  private void switchMode(EditorMode mode) {
    editor.setMode(mode, Optional. <SideEffect>of(modeRunnable));
  }

  /**
   * The first task rebuilds under lock only when ready; the centre is the tab pane when tabs are
   * in use and exist, otherwise the layered pane. Revalidation is a separate task, queued after
   * the rebuild.
   */
  protected final void layoutComponents() {
    runMaybeAsync(new SideEffect() {
      public final void runEffect() {
        synchronized (lock) {
          if (ready) {
            removeAll();
            rebuildPanels();
            add(northPanel, BorderLayout.NORTH);
            JComponent dep = useTabs && tabs != null ? tabs : layeredPane;
            add(dep, BorderLayout.CENTER);
          }
        }
      }
    });
    runMaybeAsync(new SideEffect() {
      public final void runEffect() {
        revalidate();
        repaint();
      }
    });
  }

  /**
   * Returns the component unchanged when no constraints are given; otherwise it is wrapped alone
   * in a GridBagLayout panel.
   */
  private static JComponent wrapInPanel(final JComponent toolbar, Optional<GridBagConstraints> constraintsO) {
    return constraintsO.mapOr(new Function<GridBagConstraints, JComponent>() {
      public final JComponent apply(GridBagConstraints constraints) {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(toolbar, constraints);
        return panel;
      }
    }, toolbar);
  }

  public final void clearEditor() {
    editor.refreshSpellChecker();
  }

  /**
   * With no menu items, 268 is still fired and empty is returned. Otherwise a text event selects
   * the bar's first menu.
   */
  public final Optional<EditorMenuBar> createMenus() {
    final List list = actionHandler.getMenuItems();
    if (list.isEmpty()) {
      fireToolbarsUpdated();
      return Optional.empty();
    }
    final ConfigItem item = config.getRootItem();
    final EditorMenuBar menuBar = new EditorMenuBar(item, list, async, new SideEffect() {
      public final void runEffect() {
        EditorPanel.this.fireToolbarsUpdated();
      }
    }, settings);

    editorContext.eventBroadcaster.addTextListener(new Consumer() {
      public final void consume(Object o) {
        JMenu firstMenu = menuBar.getMenu(0);
        MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[]{menuBar, firstMenu});
      }
    });


    return Optional.of(menuBar);
  }

  /**
   * Broadcasts 268 when the toolbars change.
   */
  private void fireToolbarsUpdated() {
    if (editorContext != null) {
      // the context is cleared when the editor is unloaded.
      editorContext.eventBroadcaster.broadcastSimpleEvent(268);
    }
  }

  /**
   * Lays out only when the visibility actually changes.
   */
  public final void setToolbarsVisible(boolean value) {
    boolean layoutRequired = false;
    if (toolbarsVisible != value) {
      toolbarsVisible = value;
      layoutRequired = true;
    }
    if (layoutRequired) {
      layoutComponents();
    }
  }

  public final JComponent getToolbar() {
    return toolbar;
  }

  public final EditorPane getEditorPane() {
    return editor;
  }

  /**
   * Runs later on the Swing thread; a panel already in the list is not added twice, and the north
   * panel is rebuilt either way.
   */
  public final void addSupportPanel(final JPanel panel) {
    SwingTasks.invokeLater(new SideEffect() {
      public final void runEffect() {
        if (!supportPanels.contains(panel)) {
          supportPanels.add(panel);
        }
        rebuildPanels();
      }
    });
  }

  public final void removeSupportPanel(final JPanel panel) {
    SwingTasks.invokeLater(new SideEffect() {
      public final void runEffect() {
        supportPanels.remove(panel);
        rebuildPanels();
      }
    });
  }

  /**
   * Rebuilds northPanel from scratch in a fixed order: toolbar, element path bar, then support
   * panels. A floating toolbar goes into glassPanel instead of northPanel.
   */
  private void rebuildPanels() {
    northPanel.removeAll();
    if (toolbar == null) {
      // the toolbars have not been created yet.
      log.debug("Layout called before toolbars are available");
    } else {

      if (toolbarsVisible) {
        if (toolbarPosition == ToolbarDisplay.floating) {
          glassPanel.removeAll();
          glassPanel.add(toolbar);

          // Removing first keeps glassPanel in the layered pane only once across repeated
          // rebuilds.
          layeredPane.remove(glassPanel);
          layeredPane.add(glassPanel, JLayeredPane.PALETTE_LAYER);
        } else {
          // Only non-tab layouts wrap the toolbar with grid constraints; with tabs it is added
          // bare.
          JComponent comp = useTabs ? toolbar : wrapInPanel(toolbar, toolbarConstraints);
          northPanel.add(comp);
        }

      }
    }
    if (sourceViewActive) {
      if (menu == null) {
        // Created once and reused on every later rebuild.
        menu = new ElementPathBar(editorContext, settings, useGridLayout);
      }
      northPanel.add(menu);
    }
    for (JComponent panel : supportPanels) {
      northPanel.add(useTabs ? wrapInPanel(panel, supportConstraints) : panel);
    }
    northPanel.revalidate();
    layoutEvents.dispatch(Unit.INSTANCE);
  }

  private Optional<GridBagConstraints> toolbarConstraints;

  private final Optional<GridBagConstraints> supportConstraints;
}
