/*
 * Provides a monospaced code-view editor pane whose syntax-highlight state is kept in a StateStore
 * shared with an injected StateHolder. create wires the caret, mouse, key, undo and document
 * listeners and installs key bindings. Edits made while highlightSyntax is set push
 * BooleanPair.both() into the store. setDocumentText swaps the whole text under stateLock, picks
 * the syntax or default editor kit by text length, and resets the stored state. setText routes
 * through SwingTasks. All reads and writes of highlightSyntax and stateStore are guarded by
 * stateLock.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.CodeViewActions;
import com.lorvoria.editlive.java2.editor.KeymapBindings;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;

public class CodeEditorPane extends JEditorPane implements StateHolder2 {
  private static final Log LOG = LogFactory.getLog(CodeEditorPane.class);

  /**
   * Text of this many characters or more gets the default editor kit instead of SyntaxEditorKit:
   * 199999 characters are highlighted, 250000 are not.
   */
  public static final int SYNTAX_COLOR_THRESHOLD = 200000;

  /**
   * Guards highlightSyntax and the stateStore reference, which both the document listener and
   * setDocumentText touch.
   */
  private final Object stateLock = new Object();

  /**
   * While true, every document insert, remove or attribute change sets the stored state to
   * BooleanPair.both().
   */
  private boolean highlightSyntax;
  private boolean syntaxKitEnabled;
  private final SideEffect actions;
  private final StateHolder<BooleanPair> stateHolder;
  private StateStore<BooleanPair> stateStore;
  private UndoableEditListener undoableEditListener;
  private DocumentListener documentListener;

  public static CodeEditorPane create(boolean defaultWrap, final KeyListener codeViewArrowKeysWorker,
                               UndoableEditListener undoableEditListener,
                               CaretListener caretListener, SideEffect actions,
                               StateHolder<BooleanPair> stateHolder, EditorEventSource eventSource) {
    final CodeEditorPane codePane = new CodeEditorPane(actions, stateHolder);
    codePane.setName("textpane");
    ComponentUtils.styleComponent(codePane);
    ComponentUtils.styleComponent((Component) codePane);
    codePane.putClientProperty("lorvoriaCodeView", "true");
    // The kit is installed here, before the listeners exist, so setSyntaxKit re-adds nothing now;
    // the listeners below attach to the document this kit created.
    codePane.setSyntaxKit(true);
    Font origFont = codePane.getFont();
    codePane.setFont(new Font("monospaced", origFont.getStyle(), origFont.getSize()));

    codePane.addCaretListener(caretListener);

    codePane.addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {
        // On Linux, a press on an unfocused pane briefly shows and disposes a 1x1 frame placed
        // offscreen.
        if (!codePane.hasFocus()) {
          if (PlatformDefaults.DEFAULT_INSTANCE.operatingSystem == OperatingSystem.LINUX) {
            final JFrame frame = new JFrame();
            frame.setSize(1, 1);
            // put it offscreen
            frame.setLocation(-100, -100);
            frame.setVisible(true);
            frame.setVisible(false);
            frame.dispose();
          }
        }
      }
    });

    final Document codeDocument = codePane.getDocument();
    codePane.undoableEditListener = undoableEditListener;
    codeDocument.addUndoableEditListener(undoableEditListener);
    // All three callbacks do the same thing, so any kind of edit counts as a change while
    // highlighting is pending.
    codePane.documentListener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        synchronized (codePane.stateLock) {
          if (codePane.highlightSyntax) {
            codePane.stateStore.setState(BooleanPair.both());
          }
        }
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        synchronized (codePane.stateLock) {
          if (codePane.highlightSyntax) {
            codePane.stateStore.setState(BooleanPair.both());
          }
        }
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        synchronized (codePane.stateLock) {
          if (codePane.highlightSyntax) {
            codePane.stateStore.setState(BooleanPair.both());
          }
        }
      }
    };
    codeDocument.addDocumentListener(codePane.documentListener);
    codePane.addKeyListener(codeViewArrowKeysWorker);
    codePane.setEditable(defaultWrap);

    // The code view actions and the pane's keymap are bound through the same event source that was
    // passed in to create.
    KeymapBindings.install(CodeViewActions.create(codePane, eventSource),
              codePane.getKeymap(), eventSource);
    return codePane;
  }

  private void setSyntaxKit(boolean enable) {
    if (enable != syntaxKitEnabled) {
      syntaxKitEnabled = enable;
      // JEditorPane.setEditorKit replaces the document with one from the new kit, which drops the
      // listeners attached to the old document.
      setEditorKit(enable ? new SyntaxEditorKit() : createDefaultEditorKit());
      // documentListener is null only during create, before listeners are assigned; later kit
      // swaps re-attach both listeners to the new document.
      if (documentListener != null) {
        getDocument().addUndoableEditListener(undoableEditListener);
        getDocument().addDocumentListener(documentListener);
      }
    }
  }

  private CodeEditorPane(SideEffect actions, StateHolder<BooleanPair> stateHolder) {
    this.actions = actions;
    this.stateHolder = stateHolder;
    // The store starts at neither() and highlightSyntax is set, so the first edit switches the
    // state to both().
    setStateStore(BooleanPair.neither());
    markSyntaxPending();
  }

  private void setStateStore(BooleanPair state) {
    this.stateStore = StateStore.create(state, stateHolder);
  }

  private void markSyntaxPending() {
    synchronized (stateLock) {
      highlightSyntax = true;
    }
  }

  /**
   * SafeExecution.callOrElse runs the normal paste; the fallback consumer runs the injected
   * actions effect.
   */
  @Override public void paste() {
    SafeExecution.callOrElse(new SideEffect() {
      @Override public void runEffect() {
        CodeEditorPane.super.paste();
      }
    }, new Consumer() {
      @Override public void consume(Object o) {
        actions.runEffect();
      }
    });
  }

  /**
   * The text is cleared and then reloaded, and the store is rebuilt as (false, codeFontAvailable).
   */
  public final void setDocumentText(boolean codeFontAvailable, final String text) {
    synchronized (stateLock) {
      try {
        synchronized (stateLock) {
          // Turning highlightSyntax off first keeps the clearing and reloading edits from pushing
          // both() into the store that is about to be replaced.
          highlightSyntax = false;
        }
        setText("");
        boolean enableSyntaxColoring = text.length() < SYNTAX_COLOR_THRESHOLD;
        if (!enableSyntaxColoring) {
          LOG.debug("Large document - turning off syntax highlighting for performance.");
        }
        // The kit is chosen before the new text is inserted, so large text never enters a
        // SyntaxEditorKit document.
        setSyntaxKit(enableSyntaxColoring);
        setText(text);
        setStateStore(BooleanPair.of(false, codeFontAvailable));
      } finally {
        // Runs even if setText or the kit swap throws, so later user edits are tracked again.
        markSyntaxPending();
      }
    }
  }

  /**
   * The superclass setText is run through SwingTasks while holding the component tree lock.
   */
  @Override public void setText(final String text) {
    SwingTasks.run((Effect) new SideEffect() {
      @Override public void runEffect() {
        synchronized(getTreeLock()) {
          CodeEditorPane.super.setText(text);
        }
      }
    });
  }

  @Override
  public final void setState(BooleanPair state) {
    // Reads and writes go through whichever store setDocumentText last installed, under the same
    // lock.
    synchronized (stateLock) {
      stateStore.setState(state);
    }
  }

  @Override
  public final BooleanPair getState() {
    synchronized (stateLock) {
      return stateStore.getState();
    }
  }
}
