package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.spelling.SpellerLoader;

import app.editor.ActionCatalog;
import app.editor.BooleanPair;
import app.editor.Cancellable;
import app.editor.CaretAction;
import app.editor.CaretEndLineAction;
import app.editor.CaretExtended;
import app.editor.CaretState;
import app.editor.CaretTracker;
import app.editor.ClipboardAction;
import app.editor.CodeEditorPane;
import app.editor.ComponentUtils;
import app.editor.Consumer;
import app.editor.CustomSizeDialog;
import app.editor.DeleteNextAction;
import app.editor.DeleteNextWordAction;
import app.editor.DeletePreviousWordAction;
import app.editor.EditorEventSource;
import app.editor.EditorTransferHandler;
import app.editor.EventFactory;
import app.editor.EventFilter;
import app.editor.FileCommandHandler;
import app.editor.FormCommands;
import app.editor.FormatCommands;
import app.editor.SectionCommands;
import app.editor.GroupedPopupMenu;
import app.editor.HtmlInsertCommand;
import app.editor.ImageCommands;
import app.editor.ImportMode;
import app.editor.LanguageActions;
import app.editor.ListCommands;
import app.editor.LoadMonitor;
import app.editor.MediaCommands;
import app.editor.Messages;
import app.editor.ModeSwitcher;
import app.editor.NoOpSpellChecker;
import app.editor.Optional;
import app.editor.PageWidth;
import app.editor.SideEffect;
import app.editor.SpellCheckService;
import app.editor.StateHolder;
import app.editor.Supplier;
import app.editor.SwingTasks;
import app.editor.TableCommands;
import app.editor.TableKeys;
import app.editor.TaskScheduler;
import app.editor.TextEvents;
import app.editor.TypedCharAction;
import app.editor.UndoEntry;
import app.editor.UndoHistory;
import app.editor.UndoTarget;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.Utilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * The editor: the design pane showing the document and the code view showing its HTML, one of
 * them at a time (the mode). Edits of the design pane are kept as undo steps: the document's
 * edits go to the Swing undo manager, one compound edit per step, and each step is an entry of
 * the editor's UndoHistory holding the caret from before it.
 */
public class EditorPane extends JPanel implements UndoTarget, EventListener {
  static final Log log = LogFactory.getLog(EditorPane.class);

  final EditorContext editorContext;
  final EditorEventSource eventBroadcaster;
  final OperationDocumentModifier modifier;
  final OperationManager operations;
  final StateHolder<BooleanPair> stateListener = new StateChangeListener(this);
  final app.editor.EditorPane textPane;
  final JTextComponent sourcePane;
  final JScrollPane designScroll;
  LorvoriaEditorKit editorKit;
  EditDocument document;
  EditorMode editorMode;

  private final EditorConfig config;
  private final UndoManager undoManager;
  private final UndoManager sourceUndo = new UndoManager();
  private final UndoHistory history;
  private final ActionCatalog actionCatalog;
  private final SideEffect beforeDocumentLoad;
  private final EnumCardPanel<EditorMode> cards = new EnumCardPanel<EditorMode>();
  private final DesignPane designPane;
  private final EditorPaneHandle handle = new EditorPaneHandle();
  private final Commands commands;
  private final CustomViewBroadcaster customViews;
  private SpellCheckService spellChecker = NoOpSpellChecker.INSTANCE;
  /** The spelling plug-in's auto-correct key handler, made by SpellCheckSetupConsumer. */
  EventFilter keyHandler;
  /** The config's spelling switches, as SpellCheckSetupConsumer reads them. */
  final SpellingSettings settings = new SpellingSettings();
  private volatile boolean disposed;

  private EditDocument installed;
  /** The HTML last loaded or shown in the code view. */
  private String source = "";
  private String sourceShown = "";
  /** The undo step being gathered, added to the undo manager when it opened. */
  private CompoundEdit step;
  /** The caret as it was before the change being made. */
  private CaretState preChange;
  private boolean changing;
  private boolean restoring;
  private int grouping;
  private String lastEditName = "";
  /** The text Find looked for last. */
  private String lastFind = "";

  private final DocumentListener changeWatcher = new DocumentListener() {
    public void insertUpdate(final DocumentEvent e) {
      beforeChange();
    }

    public void removeUpdate(final DocumentEvent e) {
      beforeChange();
    }

    public void changedUpdate(final DocumentEvent e) {
      beforeChange();
    }
  };

  private final UndoableEditListener undoRecorder = new UndoableEditListener() {
    public void undoableEditHappened(final UndoableEditEvent e) {
      // Document edits made while an entry is undone or redone are not recorded, so a restore
      // never becomes a new step.
      if (restoring) {
        return;
      }
      // The first edit of a step opens the compound edit and adds it to the manager at once. Later
      // edits join it until commitStep ends it.
      final boolean opened = step == null;
      if (opened) {
        step = new CompoundEdit();
        undoManager.addEdit(step);
      }
      step.addEdit(e.getEdit());
      lastEditName = e.getEdit().getPresentationName();
      // The first change of a step takes the caret from before it (getValue gives preChange).
      history.noteChange(EditorPane.this);
      // Cleared once the history has taken it, so the next step captures its own caret.
      preChange = null;
      // Undo availability changes only when a step opens, so the state is broadcast just then.
      if (opened) {
        history.broadcastState();
      }
    }
  };

  public EditorPane(final EditorContext editorContext, final boolean isSourceMode, final UndoManager undoManager,
      final OperationManager operations, final UndoHistory history, final OperationDocumentModifier modifier,
      final ActionCatalog actionCatalog, final ActionHandler actionHandler, final GroupedPopupMenu popupMenu,
      final CaretTracker caretTracker, final CaretExtended caret, final SideEffect beforeDocumentLoad,
      final ConfigItem rootItem, final EditorConfig config) {
    setLayout(new BorderLayout());
    this.editorContext = editorContext;
    this.eventBroadcaster = editorContext.eventBroadcaster;
    this.undoManager = undoManager;
    this.operations = operations;
    this.history = history;
    this.modifier = modifier;
    this.actionCatalog = actionCatalog;
    this.beforeDocumentLoad = beforeDocumentLoad;
    this.config = config;
    this.editorMode = isSourceMode ? EditorMode.CODE : EditorMode.DESIGN;

    // Makes the kit and the first, empty document.
    new DocumentParserSupplier(this).get();
    // The factory gets loadCachedSource as its recovery after a failed paint.
    textPane = (app.editor.EditorPane) new PaneFactorySupplier(this, new SideEffect() {
      public void runEffect() {
        loadCachedSource();
      }
    }, caret, modifier).get();
    textPane.setName("designPane");
    // This must come before bindKeys, which binds the Delete key to commands.deleteAction.
    commands = new Commands(new DeleteNextAction(false, modifier));
    bindKeys();
    TableKeys.install(textPane, eventBroadcaster);
    textPane.setTransferHandler(new EditorTransferHandler(editorContext, modifier));
    textPane.setDragEnabled(true);
    // The document field was set by the parser supplier above. install hooks the undo listeners to
    // it and clears the history.
    install(document);
    designPane = new DesignPane(textPane);
    designScroll = new JScrollPane(textPane);
    designScroll.setBorder(null);

    if (caretTracker != null) {
      textPane.addCaretListener(caretTracker);
    }
    textPane.addCaretListener(new CaretListener() {
      public void caretUpdate(final CaretEvent e) {
        // A caret moved by the user, not by a change, ends the undo step.
        if (!changing && !restoring && grouping == 0) {
          commitStep();
        }
      }
    });
    if (popupMenu != null) {
      textPane.setComponentPopupMenu(popupMenu);
    }
    final MouseDispatcher mouseDispatcher = new MouseDispatcher(textPane);
    textPane.addMouseListener(mouseDispatcher);
    textPane.addMouseMotionListener(mouseDispatcher);
    // This stays null without an action catalog, and event 207 checks for that. The Cancellable
    // stops the custom views once event 6 has set disposed.
    customViews = actionCatalog == null ? null : new CustomViewBroadcaster(actionCatalog,
        editorContext.getCustomTagController(), textPane, eventBroadcaster, new Cancellable() {
          public boolean isCancelled() {
            return disposed;
          }
        });
    createTabNavigation();
    // Still the no-op checker here; installSpelling replaces it later.
    modifier.setTrackingState(spellChecker);
    spellChecker.install(textPane);

    sourcePane = CodeEditorPane.create(true, null, new UndoableEditListener() {
      public void undoableEditHappened(final UndoableEditEvent e) {
        // The code view keeps its own undo manager, apart from the design pane's history.
        sourceUndo.undoableEditHappened(e);
        broadcastSourceUndoState();
      }
    }, null, new SideEffect() {
      public void runEffect() {
        UIManager.getLookAndFeel().provideErrorFeedback(sourcePane);
      }
    }, stateListener, eventBroadcaster);
    leaveFocusKeysToKeymap(sourcePane);
    sourcePane.addCaretListener(new CaretListener() {
      public void caretUpdate(final CaretEvent e) {
        broadcastSourceSelection();
      }
    });
    final JScrollPane sourceScroll = new JScrollPane(sourcePane);
    sourceScroll.setBorder(null);

    cards.addCard(designScroll, EditorMode.DESIGN);
    cards.addCard(sourceScroll, EditorMode.CODE);
    cards.showCard(editorMode);
    add(cards.getPanel(), BorderLayout.CENTER);
    if (actionCatalog != null) {
      actionCatalog.attach(textPane);
    }
    // The editor handles its own commands (undo, redo, clipboard, find, page width) in raiseEvent.
    eventBroadcaster.addListener(this);
    eventBroadcaster.addListener(TableCommands.createListener(handle, editorContext));
    eventBroadcaster.addListener(ListCommands.createListener(handle, editorContext));
    eventBroadcaster.addListener(ImageCommands.createListener(handle, editorContext));
    eventBroadcaster.addListener(MediaCommands.createListener(handle, editorContext));
    eventBroadcaster.addListener(HtmlInsertCommand.createListener(handle));
    eventBroadcaster.addListener(FileCommandHandler.createListener(handle, editorContext));
    eventBroadcaster.addListener(FormCommands.createListener(handle));
    eventBroadcaster.addListener(FormatCommands.createListener(handle, editorContext));
    eventBroadcaster.addListener(SectionCommands.createListener(handle, editorContext));
    eventBroadcaster.addListener(LanguageActions.createListener(textPane, new EditorStyles() {
      public DocumentModifier getDocumentModifier() {
        return modifier;
      }
    }, handle));
  }

  /** The design pane's own keymap: the editor's typing, Enter, deleting and focus keys. */
  private void bindKeys() {
    // An unnamed child of the pane's keymap, so these bindings leave the parent untouched. Keys
    // not bound here fall back to the parent.
    final Keymap keymap = JTextComponent.addKeymap(null, textPane.getKeymap());
    textPane.setKeymap(keymap);
    final int shortcut = ComponentUtils.modifierMask(KeyboardSettings.defaults);
    // Typed characters with no binding of their own go to this action.
    keymap.setDefaultAction(new TypedCharAction(DialogConstants.DEFAULT));
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), new InsertLineBreakAction("insert-break"));
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), new DeleteNextAction(true, modifier));
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), commands.deleteAction);
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, shortcut),
        new DeletePreviousWordAction("delete-previous-word", textPane));
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, shortcut),
        new DeleteNextWordAction("delete-next-word", textPane));
    // Home and End keep to the paragraph, in a table to the cell, not the table row.
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), lineStart(DefaultEditorKit.beginLineAction, false));
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK),
        lineStart(DefaultEditorKit.selectionBeginLineAction, true));
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), new CaretEndLineAction(DefaultEditorKit.endLineAction, false));
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK),
        new CaretEndLineAction(DefaultEditorKit.selectionEndLineAction, true));
    // As the Edit menu's Select All: the body (the pane's own select-all takes the head's text too).
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_A, shortcut), new AbstractAction("select-all") {
      public void actionPerformed(final ActionEvent e) {
        textPane.selectAll();
      }
    });
  }

  /** To the start of the caret's row, not back past the start of its paragraph (CaretEndLineAction's partner). */
  private static CaretAction lineStart(final String name, final boolean select) {
    return new CaretAction(name, select) {
      @Override
      protected void performOn(final Object target) {
        final JTextComponent pane = (JTextComponent) target;
        try {
          final int dot = pane.getCaretPosition();
          // The later of the row start and the paragraph start wins. For example, row start 60 in
          // a paragraph starting at 40 gives 60, and row start 10 with paragraph start 25 gives
          // 25.
          moveCaretTo(pane, Math.max(Utilities.getRowStart(pane, dot), Utilities.getParagraphElement(pane, dot).getStartOffset()));
        } catch (final BadLocationException e) {
          // An offset that cannot be mapped beeps and leaves the caret where it is.
          UIManager.getLookAndFeel().provideErrorFeedback(pane);
        }
      }
    };
  }

  // ---- documents

  /** A new document of this editor, read by the given parser; the first one also makes the kit. */
  final EditDocument createDocument(final DocumentParser parser) {
    // The kit is made once, from the first parser. Later parsers are ignored.
    if (editorKit == null) {
      editorKit = new LorvoriaEditorKit(editorContext, parser, null);
    }
    return createDocument(editorKit);
  }

  /** A new, empty document of the kit whose tracked changes this editor's manager paints. */
  final EditDocument createDocument(final LorvoriaEditorKit kit) {
    final EditDocument doc = (EditDocument) kit.createDefaultDocument();
    ((EditorStyleSheet) doc.getStyleSheet()).setOperationManager(operations);
    // Without a base URL the document keeps its default base.
    if (editorContext.getBaseUrl() != null) {
      doc.setBase(editorContext.getBaseUrl());
    }
    return doc;
  }

  /** Reads the HTML into the new document and shows it in the design pane, with no undo history. */
  final void readSource(final EditDocument doc, final String html) {
    // This runs before the read, even when the read then fails.
    if (beforeDocumentLoad != null) {
      beforeDocumentLoad.runEffect();
    }
    try {
      editorKit.read(new StringReader(html == null ? "" : html), doc, 0);
    } catch (final Exception e) {
      // On failure, source and the installed document stay as they were.
      throw new IllegalStateException("The document could not be read.", e);
    }
    // A null page is kept as "", so isSourceEmpty never meets null.
    source = html == null ? "" : html;
    install(doc);
  }

  final boolean isSourceEmpty() {
    return source.isEmpty();
  }

  private void install(final EditDocument doc) {
    // The old document's listeners are removed, so its edits no longer reach the undo history.
    if (installed != null) {
      installed.removeDocumentListener(changeWatcher);
      installed.removeUndoableEditListener(undoRecorder);
    }
    document = doc;
    installed = doc;
    textPane.setDocument(doc);
    // Added after the caret's own listener, so it hears of a change before the caret moves.
    doc.addDocumentListener(changeWatcher);
    doc.addUndoableEditListener(undoRecorder);
    // Every installed document starts with empty undo histories, both the manager's and the
    // editor's.
    clearHistory();
    textPane.moveCaretToStart();
  }

  /**
   * Loads the page: the styles (CSS text, may be empty) go into the new document's style sheet,
   * then the source is read. The editor counts as unmodified afterwards.
   */
  public final void loadHtml(final String html, final String styles, final boolean unmodified) {
    final EditDocument doc = createDocument(editorKit);
    // Null or empty styles add no rule.
    if (styles != null && !styles.isEmpty()) {
      ((EditorStyleSheet) doc.getStyleSheet()).addRule(styles);
    }
    readSource(doc, html);
    // In the code view, the text shown becomes the new document's HTML.
    if (editorMode == EditorMode.CODE) {
      showSourceText(textPane.getText());
    }
    // With unmodified false, the modified flag is left as it was.
    if (unmodified) {
      editorContext.setModified(false);
    }
  }

  /** Shows the raw source in the code view, for source the design view could not load. */
  public final void setHtmlSource(final String html) {
    source = html == null ? "" : html;
    editorMode = EditorMode.CODE;
    showSourceText(source);
    // Not the design document's HTML: going to design reads it again.
    sourceShown = null;
    cards.showCard(EditorMode.CODE);
  }

  /** The cleanup of the design pane's UI after a paint ran out of time or memory. */
  private void loadCachedSource() {
    // Kept before the empty document is installed. The switch to the code view waits until the
    // failed paint has returned.
    final String cached = source;
    install(createDocument(editorKit));
    SwingTasks.invokeLater(new SideEffect() {
      public void runEffect() {
        setHtmlSource(cached);
        ModeSwitcher.switchMode(EditorMode.CODE, eventBroadcaster);
      }
    });
  }

  // ---- modes

  /** Shows the view of the mode; after runs once the view is shown. */
  public final void setMode(final EditorMode mode, final Optional<SideEffect> after) {
    // Refused outright: no event is broadcast and after does not run.
    if (mode == EditorMode.CODE && config != null && !config.isSourceEditorEnabled()) {
      return;
    }
    if (mode != editorMode) {
      // The pending step ends before the views swap, so it cannot merge with edits made after the
      // switch.
      commitStep();
      if (mode == EditorMode.CODE) {
        showSource();
      } else {
        showDesign();
      }
    }
    // Event 96 is broadcast even when the mode did not change.
    eventBroadcaster.broadcastEvent(EventFactory.create(96, mode));
    if (after.isPresent()) {
      after.get().runEffect();
    }
    scheduleFocusRestore();
  }

  public final EditorMode getEditorMode() {
    return editorMode;
  }

  public final void switchToDesign() {
    if (editorMode != EditorMode.DESIGN) {
      ModeSwitcher.switchMode(EditorMode.DESIGN, eventBroadcaster);
    }
  }

  private void showSource() {
    editorMode = EditorMode.CODE;
    // The source is taken from the design document each time the code view opens.
    source = textPane.getText();
    showSourceText(source);
    cards.showCard(EditorMode.CODE);
    broadcastSourceUndoState();
  }

  private void showSourceText(final String html) {
    sourceShown = html;
    ((CodeEditorPane) sourcePane).setDocumentText(true, html);
    // The code pane sets its text on the event thread later; its history starts after that.
    SwingTasks.run(new SideEffect() {
      public void runEffect() {
        sourceUndo.discardAllEdits();
        broadcastSourceUndoState();
        broadcastSourceSelection();
      }
    });
  }

  private void showDesign() {
    editorMode = EditorMode.DESIGN;
    cards.showCard(EditorMode.DESIGN);
    // Queued behind the code pane's own setting of its text.
    SwingTasks.run(new SideEffect() {
      public void runEffect() {
        final String edited = sourcePane.getText();
        // Unchanged text keeps the design document and its undo history. After setHtmlSource,
        // sourceShown is null, so the text is always read again.
        if (!edited.equals(sourceShown)) {
          try {
            new SourceInsertTask(EditorPane.this, edited).runEffect();
            editorContext.setModified(true);
          } catch (final RuntimeException e) {
            log.error("The HTML of the code view could not be loaded.", e);
            ModeSwitcher.switchMode(EditorMode.CODE, eventBroadcaster);
            return;
          }
        }
        history.broadcastState();
        // The clipboard items follow the design pane's selection again.
        updateStatus();
      }
    });
  }

  public final void scheduleFocusRestore() {
    SwingTasks.invokeLater(new SideEffect() {
      public void runEffect() {
        (editorMode == EditorMode.CODE ? sourcePane : textPane).requestFocusInWindow();
      }
    });
  }

  @Override
  public void requestFocus() {
    (editorMode == EditorMode.CODE ? sourcePane : textPane).requestFocus();
  }

  // ---- undo

  private void beforeChange() {
    if (restoring) {
      return;
    }
    // Only the first change since the last commit takes the caret, so the step's entry keeps the
    // caret from before all of its edits.
    if (preChange == null) {
      preChange = textPane.captureState();
    }
    if (!changing) {
      // Caret moves until the change's events are handled belong to the change.
      changing = true;
      // Cleared on a later turn of the event thread, after the caret listeners for this change
      // have run.
      SwingTasks.invokeLater(new SideEffect() {
        public void runEffect() {
          changing = false;
        }
      });
    }
  }

  /** Ends the undo step being gathered and records it as an entry of the editor's history. */
  private void commitStep() {
    if (step != null) {
      step.end();
      step = null;
      // The entry is added only after the manager's step has ended.
      history.commitPending(this);
    }
    preChange = null;
  }

  private void clearHistory() {
    // The open step is dropped without end(), since the manager discards it anyway.
    step = null;
    preChange = null;
    undoManager.discardAllEdits();
    history.reset();
    history.broadcastState();
  }

  /** Ends the current step; the edits until enableChangeTracking make one step. */
  public final void disableChangeTracking() {
    // Calls nest. Only the outermost one commits. For example, two nested calls take grouping
    // 0→1→2 and commit only at 0→1.
    if (grouping++ == 0) {
      commitStep();
    }
  }

  /** Takes the caret that undoing the coming step puts back. */
  public final void captureDocumentState() {
    preChange = textPane.captureState();
  }

  public final void enableChangeTracking() {
    // An unmatched call leaves grouping at 0. Only the last matching call ends the step.
    if (grouping > 0 && --grouping == 0) {
      commitStep();
    }
  }

  private void undo() {
    // The code view undoes through its own manager, and does nothing when it cannot undo.
    if (editorMode == EditorMode.CODE) {
      if (sourceUndo.canUndo()) {
        sourceUndo.undo();
      }
      broadcastSourceUndoState();
    } else {
      // A step still gathering is committed first, so it becomes the entry that history.undo takes
      // back.
      commitStep();
      history.undo();
    }
  }

  private void redo() {
    if (editorMode == EditorMode.CODE) {
      if (sourceUndo.canRedo()) {
        sourceUndo.redo();
      }
      broadcastSourceUndoState();
    } else {
      commitStep();
      history.redo();
    }
  }

  /** Whether code text is selected (event 378), for Cut and Copy in the code view. */
  private void broadcastSourceSelection() {
    if (editorMode == EditorMode.CODE) {
      eventBroadcaster.broadcastEvent(EventFactory.create(ClipboardAction.TEXT_SELECTED,
          String.valueOf(sourcePane.getSelectionStart() != sourcePane.getSelectionEnd())));
    }
  }

  private void broadcastSourceUndoState() {
    if (editorMode == EditorMode.CODE) {
      // The undo flag is sent as command 1, then the redo flag as command 0.
      eventBroadcaster.broadcastEvent(new TextEvent(this, 1, String.valueOf(sourceUndo.canUndo()), 0));
      eventBroadcaster.broadcastEvent(new TextEvent(this, 0, String.valueOf(sourceUndo.canRedo()), 0));
    }
  }

  /** Undoes the latest step and puts the caret back as it was before it. */
  public void restore(final UndoEntry entry) {
    // While this is set, the undo's own document changes are not recorded and caret moves do not
    // commit a step.
    restoring = true;
    try {
      undoManager.undo();
      // With no stored caret, the caret stays where the undo left it.
      if (entry.getValue() != null) {
        textPane.restoreState(entry.getValue());
      }
    } catch (final CannotUndoException e) {
      // Logged, not thrown. The status is still reported after.
      log.error("Nothing to undo.", e);
    } finally {
      restoring = false;
    }
    updateStatus();
  }

  /** Redoes the step undone last and puts the caret back as it was after it. */
  public void reapply(final UndoEntry entry) {
    restoring = true;
    try {
      undoManager.redo();
      if (entry.getValue() != null) {
        textPane.restoreState(entry.getValue());
      }
    } catch (final CannotRedoException e) {
      log.error("Nothing to redo.", e);
    } finally {
      restoring = false;
    }
    updateStatus();
  }

  public String getLabel() {
    return lastEditName;
  }

  /** The caret now, or from before the change being recorded. */
  public CaretState getValue() {
    // While a change is being recorded, this is the caret from before it, not the current one.
    return preChange != null ? preChange : textPane.captureState();
  }

  // ---- events

  public void raiseEvent(final TextEvent event) {
    switch (event.getActionCommand()) {
      case 3:
        undo();
        event.setHandled(true);
        break;
      case 2:
        redo();
        event.setHandled(true);
        break;
      case 95: {
        // A tab was chosen: show the mode of that tab.
        final Object mode = editorContext.getEntry(event.getExtraInt());
        if (mode instanceof EditorMode) {
          ModeSwitcher.switchMode((EditorMode) mode, eventBroadcaster);
        }
        break;
      }
      case 207:
        if (customViews != null) {
          customViews.getRefreshListener().runEffect();
        }
        break;
      case 31:
        (editorMode == EditorMode.CODE ? sourcePane : textPane).cut();
        event.setHandled(true);
        break;
      case 32:
        (editorMode == EditorMode.CODE ? sourcePane : textPane).copy();
        event.setHandled(true);
        break;
      case 33:
        (editorMode == EditorMode.CODE ? sourcePane : textPane).paste();
        event.setHandled(true);
        break;
      case 34:
        (editorMode == EditorMode.CODE ? sourcePane : textPane).selectAll();
        event.setHandled(true);
        break;
      case 77:
        find();
        event.setHandled(true);
        break;
      case 252:
        // Paste Special: the paste asks how to bring the content in.
        if (editorMode == EditorMode.DESIGN) {
          // The paste option is set before the paste reads it. In the code view the event is
          // marked handled and nothing happens.
          editorContext.setPasteOption(ImportMode.USER_PROMPT);
          textPane.paste();
        }
        event.setHandled(true);
        break;
      case TextEvents.PAGE_WIDTH_CHANGED:
        setPageWidth(PageWidth.decode(event.getExtraString()));
        break;
      case 351:
        // A custom page width: the dialog's OK sends the width typed (event 356).
        CustomSizeDialog.show(this, eventBroadcaster).dialog.setVisible(true);
        event.setHandled(true);
        break;
      case EventFactory.BREAKPOINT_SELECTED:
        // The chosen breakpoint comes back as a fixed page-width event, handled as
        // PAGE_WIDTH_CHANGED.
        eventBroadcaster.broadcastEvent(TextEvents.pageWidthChanged(PageWidth.encode(PageWidth.fixed(event.getExtraInt()))));
        break;
      case 6:
        // Volatile, because the custom views' Cancellable reads it.
        disposed = true;
        break;
      default:
        break;
    }
  }

  /** Find: asks for the text and selects its next match after the caret; none found beeps. */
  private void find() {
    final JTextComponent pane = editorMode == EditorMode.CODE ? sourcePane : textPane;
    // Prefilled with the last search. Cancel (null) or empty input changes nothing, lastFind
    // included.
    final String typed = JOptionPane.showInputDialog(this, Messages.get(70), lastFind);
    if (typed == null || typed.isEmpty()) {
      return;
    }
    lastFind = typed;
    try {
      // The search starts at the selection end, case-sensitive, with no wrap. For example, in
      // "abcabc" with 0–3 selected, searching "abc" finds 3, and searching again beeps.
      final int found = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(typed, pane.getSelectionEnd());
      if (found < 0) {
        UIManager.getLookAndFeel().provideErrorFeedback(pane);
      } else {
        pane.select(found, found + typed.length());
      }
    } catch (final BadLocationException e) {
      log.error("Could not read the text to find in.", e);
    }
  }

  /** Formats the selection as one undo step. */
  /** A fixed page width shows the design pane that wide with a margin; none fills the view. */
  private void setPageWidth(final PageWidth width) {
    if (width.isFixed()) {
      // A fixed width goes through the viewport consumer. Otherwise the pane goes back into the
      // scroll pane with a fresh vertical scroll bar.
      new OptionalConsumer(new ScrollViewportConsumer(this)).consume(Optional.of(Integer.valueOf(width.getPixels())));
    } else {
      designScroll.setViewportView(textPane);
      designScroll.setVerticalScrollBar(designScroll.createVerticalScrollBar());
    }
    designScroll.revalidate();
  }

  // ---- the rest of what the editor's parts use

  /** Binds shortcut+Tab and shortcut+Shift+Tab of the design pane to moving the focus on. */
  final void createTabNavigation() {
    leaveFocusKeysToKeymap(textPane);
    FocusKeyBindings.install(new ActionRegistry(), textPane.getKeymap(), eventBroadcaster);
  }

  /** Swing would take shortcut+Tab as the pane's focus traversal key before its keymap saw it. */
  private static void leaveFocusKeysToKeymap(final JComponent pane) {
    pane.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.<AWTKeyStroke>emptySet());
    pane.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.<AWTKeyStroke>emptySet());
  }

  /** Installs the spell checker on the design pane again. */
  public final void refreshSpellChecker() {
    spellChecker.install(textPane);
  }

  /**
   * The spelling plug-in's start: loads the checker in the background, then, on the Swing thread,
   * gives it to the context and installs the service (checking and auto-correct) on the design pane.
   */
  public final void installSpelling(final SpellerLoader loader, final SpellCheckService service) {
    final Supplier<?> load = new SpellCheckerSupplier(loader);
    // The checker loads off the Swing thread. Its result is applied on the Swing thread.
    TaskScheduler.submit(new SideEffect() {
      public void runEffect() {
        @SuppressWarnings("unchecked")
        final Optional<SpellChecker> checker = (Optional<SpellChecker>) load.get();
        SwingTasks.runLater(new SideEffect() {
          public void runEffect() {
            editorContext.setSpellChecker(checker);
            spellChecker = service;
            new SpellCheckSetupConsumer(EditorPane.this).consume(service);
          }
        });
      }
    });
  }

  final void attachKeyHandler() {
    // keyHandler is set by SpellCheckSetupConsumer. Until then it is null and AWT adds nothing.
    textPane.addKeyListener(keyHandler);
  }

  /** The input attributes take the style now at the caret. */
  final void installKit() {
    editorKit.afterFormat().consume(textPane);
  }

  /** Reports the element at the caret (event 207), so the toolbar and menus follow it. */
  final void updateStatus() {
    eventBroadcaster.broadcastEvent(EventFactory.create(207, textPane.getEditorCaret().currentElement()));
  }

  final LoadMonitor getProgressReporter() {
    return editorContext.getLoadMonitor();
  }

  public final app.editor.EditorPane getTextPane() {
    return textPane;
  }

  public final EditDocument getDocument() {
    return document;
  }

  /** The HTML of the view shown: the design document's, or the code view's text. */
  public final String getHtml() {
    return editorMode == EditorMode.CODE ? sourcePane.getText() : textPane.getText();
  }

  public final OperationDocumentModifier getDocumentModifier() {
    return modifier;
  }

  public final EditorContext getEditorContext() {
    return editorContext;
  }

  public final JScrollPane getDesignScroll() {
    return designScroll;
  }

  public final DesignPane getDesignPane() {
    return designPane;
  }

  public final EditorPaneHandle getHandle() {
    return handle;
  }

  public final Commands getCommands() {
    return commands;
  }

  /** The design pane's commands that other parts run too. */
  public static final class Commands {
    /** The Delete key's action, which deletes a selection of cells too. */
    public final Action deleteAction;

    Commands(final Action deleteAction) {
      this.deleteAction = deleteAction;
    }
  }

  /** The design pane as the height reporting sees it. */
  public static final class DesignPane {
    /** Run each time the pane is laid out again, when its height may have changed. */
    public final List<SideEffect> sizeListeners = new CopyOnWriteArrayList<SideEffect>();
    private final app.editor.EditorPane pane;

    DesignPane(final app.editor.EditorPane pane) {
      this.pane = pane;
      pane.setRevalidateListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          // A copy-on-write list, so listeners may be added or removed while they are being run.
          for (final SideEffect listener : sizeListeners) {
            listener.runEffect();
          }
        }
      });
    }

    public Dimension getPreferredSize() {
      return pane.getPreferredSize();
    }

    /** Lays the pane out again, e.g. once its scroll pane no longer scrolls it vertically. */
    public void resetLayout() {
      pane.invalidate();
      pane.revalidate();
    }
  }

  /** The config's spelling switches. */
  final class SpellingSettings {
    /** Whether auto-correct is on now. */
    Supplier<Boolean> getSpellingSettings() {
      return new Supplier<Boolean>() {
        public Boolean get() {
          // With no config, auto-correct is off.
          return Boolean.valueOf(config != null && config.isSpellCheckAutoCorrect());
        }
      };
    }

    /** Whether words are checked as they are typed. */
    boolean isSpellCheckEnabled() {
      // With no config, background checking is off.
      return config != null && config.isStartBackgroundChecking();
    }
  }

  /** What the command listeners work the editor through. */
  public final class EditorPaneHandle {

    public app.editor.EditorPane getTextPane() {
      return textPane;
    }

    /** The editor as a component, e.g. to own dialogs. */
    public Component getPane() {
      return EditorPane.this;
    }

    public EditorMode getEditorMode() {
      return editorMode;
    }

    public DocumentModifier getDocumentModifier() {
      return modifier;
    }

    /** Reports the element at the caret (event 207), so the toolbar, menus and path bar follow it. */
    public void updateStatus() {
      EditorPane.this.updateStatus();
    }

    /** Runs the edits of the effect as one undo step. */
    public void runUndoable(final SideEffect effect) {
      // Disabling first commits the previous step.
      disableChangeTracking();
      // The caret must be captured after disabling, since the commit clears preChange.
      captureDocumentState();
      try {
        effect.runEffect();
      } finally {
        enableChangeTracking();
      }
    }

    /** An empty document, unmodified, with no undo history, file or repository. */
    public void reset() {
      editorContext.setFilePath(null);
      editorContext.setRepository(null);
      // Reading a new document also clears the undo history.
      readSource(createDocument(editorKit), "");
      if (editorMode == EditorMode.CODE) {
        showSourceText(textPane.getText());
      }
      editorContext.setModified(false);
    }

    /** Loads the page as the document. */
    public void insertHtml(final String html) {
      new SourceInsertTask(EditorPane.this, html).runEffect();
      if (editorMode == EditorMode.CODE) {
        showSourceText(textPane.getText());
      }
      // Loading through this handle leaves the editor unmodified.
      editorContext.setModified(false);
    }

    /** Run after formatting the selection. */
    public Consumer<JTextComponent> getTextComponentConsumer() {
      return editorKit.afterFormat();
    }
  }
}
