package com.lorvoria.editlive.plugins.spelling;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.spelling.SpellChecker;

import app.editor.CustomDictionary;
import app.editor.EditorPane;
import app.editor.Function;
import app.editor.SpellCheckParser;
import app.editor.SpellCheckService;
import app.editor.SpellCheckSuspender;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * Checks the design pane as you type: misspelt words get a wavy red line, and the context menu of
 * a marked word offers its suggestions and Add to Dictionary. Edited paragraphs are checked again
 * shortly after typing stops, and not while the suspender holds checking off.
 */
final class BackgroundSpellChecker implements SpellCheckService {
  private static final Log log = LogFactory.getLog(BackgroundSpellChecker.class);
  /**
   * The context menu shows at most this many suggestions.
   */
  private static final int SUGGESTIONS = 5;

  private final EditorContext context;
  private final Translator translator;
  private final Function<String, SpellCheckParser> parser;
  private final SpellCheckSuspender suspender = new SpellCheckSuspender();
  private final Highlighter.HighlightPainter painter = new WavyLinePainter();
  private final List<Object> marks = new ArrayList<Object>();
  /**
   * Holds the items this checker put into the popup, so they can be removed when it closes.
   */
  private final List<JComponent> added = new ArrayList<JComponent>();
  private final Timer timer;
  private EditorPane pane;
  private Document document;
  /**
   * The dirty range is held as Positions, so it moves with edits made before the timer fires.
   */
  private Position dirtyStart;
  private Position dirtyEnd;
  private boolean enabled;

  private final DocumentListener edits = new DocumentListener() {
    public void insertUpdate(final DocumentEvent e) {
      changed(e.getOffset(), e.getOffset() + e.getLength());
    }

    public void removeUpdate(final DocumentEvent e) {
      // A removal leaves an empty range at its offset, and the paragraph around it is checked
      // again.
      changed(e.getOffset(), e.getOffset());
    }

    // Attribute changes leave words unchanged, so they are ignored.
    public void changedUpdate(final DocumentEvent e) {
    }
  };

  private final PopupMenuListener suggestions = new PopupMenuListener() {
    public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
      addSuggestions((JPopupMenu) e.getSource());
    }

    public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
      final JPopupMenu menu = (JPopupMenu) e.getSource();
      // Only the items addSuggestions inserted are removed; the menu's own items stay.
      for (final JComponent item : added) {
        menu.remove(item);
      }
      added.clear();
    }

    public void popupMenuCanceled(final PopupMenuEvent e) {
    }
  };

  BackgroundSpellChecker(final EditorContext context, final Translator translator, final boolean enabled) {
    this.context = context;
    this.translator = translator;
    this.parser = context.getConfig().getSpellCheckParser();
    this.enabled = enabled;
    // Checks 400 ms after the last edit. changed restarts the timer, so each keystroke pushes the
    // check back.
    timer = new Timer(400, e -> checkDirty());
    timer.setRepeats(false);
  }

  /** Checks the whole document of the pane, and each document the pane shows from now on. */
  @Override
  public void install(final EditorPane editorPane) {
    // Listeners are added once per pane. Installing the same pane again only rechecks it.
    if (pane != editorPane) {
      pane = editorPane;
      pane.addPropertyChangeListener("document", e -> recheckAll());
      pane.getComponentPopupMenu().addPopupMenuListener(suggestions);
    }
    recheckAll();
  }

  @Override
  public SpellCheckSuspender getSuspender() {
    return suspender;
  }

  /** Turns marking on or off; off removes the marks. */
  void setEnabled(final boolean on) {
    enabled = on;
    recheckAll();
  }

  boolean isEnabled() {
    return enabled;
  }

  /** The loaded checker, or null while there is none. */
  SpellChecker checker() {
    return context.spellingProvider.get().orElseValue(null);
  }

  /** The user's word counts as correct from now on, here and in later sessions. */
  void addWord(final String word) {
    final SpellChecker checker = checker();
    if (checker != null) {
      // The word goes both to the loaded checker and to CustomDictionary. Without a checker
      // nothing happens.
      checker.addWord(word);
      CustomDictionary.addWord(word);
      recheckAll();
    }
  }

  /** Drops every mark and checks the pane's whole document again. */
  void recheckAll() {
    if (pane == null) {
      return;
    }
    // Moves the edit listener to the pane's current document, which may have been replaced.
    if (document != pane.getDocument()) {
      if (document != null) {
        document.removeDocumentListener(edits);
      }
      document = pane.getDocument();
      document.addDocumentListener(edits);
    }
    for (final Object mark : marks) {
      pane.getHighlighter().removeHighlight(mark);
    }
    marks.clear();
    // check does nothing while disabled, so in that state this only clears the marks.
    check(0, document.getLength());
  }

  private void changed(final int start, final int end) {
    if (!enabled) {
      // Nothing is marked while off; turning marking on checks the whole document.
      return;
    }
    try {
      // The dirty range grows to cover every edit since the last check. For example, edits at
      // 10-12 and then at 40 give 10-40.
      dirtyStart = document.createPosition(dirtyStart == null ? start : Math.min(start, dirtyStart.getOffset()));
      dirtyEnd = document.createPosition(dirtyEnd == null ? end : Math.max(end, dirtyEnd.getOffset()));
      timer.restart();
    } catch (BadLocationException e) {
      log.debug("Edit outside the document", e);
    }
  }

  /** Checks the paragraphs edited since the last check, once checking is no longer held off. */
  private void checkDirty() {
    // While suspended the timer is re-armed, and the dirty range is kept until checking resumes.
    if (suspender.isSuspended()) {
      timer.restart();
      return;
    }
    if (dirtyStart == null || document == null) {
      return;
    }
    // Widened to whole paragraphs, so a word the edit split or joined is checked whole.
    final int start = Utilities.getParagraphElement(pane, dirtyStart.getOffset()).getStartOffset();
    final int end = Utilities.getParagraphElement(pane, dirtyEnd.getOffset()).getEndOffset();
    dirtyStart = null;
    dirtyEnd = null;
    for (final Object mark : new ArrayList<Object>(marks)) {
      final Highlighter.Highlight highlight = (Highlighter.Highlight) mark;
      // Marks touching the range are dropped and found again, including one that ends exactly at
      // start.
      if (highlight.getEndOffset() >= start && highlight.getStartOffset() < end) {
        pane.getHighlighter().removeHighlight(mark);
        marks.remove(mark);
      }
    }
    // The last paragraph's end can lie past the document length, so it is clamped.
    check(start, Math.min(end, document.getLength()));
  }

  /** Marks the misspelt words between the offsets. */
  private void check(final int start, final int end) {
    if (enabled) {
      for (final int[] word : misspelt(start, end, Integer.MAX_VALUE)) {
        try {
          marks.add(pane.getHighlighter().addHighlight(word[0], word[1], painter));
        } catch (BadLocationException e) {
          log.debug("Unable to mark the word at " + word[0], e);
        }
      }
    }
  }

  /** The first misspelt word at or after the offset, as {start, end}, or null when there is none. */
  int[] findNext(final int from) {
    // Stops at the first misspelt word. install must have set the document first.
    final List<int[]> words = misspelt(from, document.getLength(), 1);
    return words.isEmpty() ? null : words.get(0);
  }

  /** At most max misspelt words between the offsets, in order, as {start, end} pairs. */
  private List<int[]> misspelt(final int start, final int end, final int max) {
    final List<int[]> words = new ArrayList<int[]>();
    final SpellChecker checker = checker();
    // With no checker loaded, or an empty range, no words are returned.
    if (checker == null || end <= start) {
      return words;
    }
    try {
      final String text = document.getText(start, end - start);
      int from = 0;
      for (final String token : parser.apply(text)) {
        // Tokens are found in order from the end of the previous one, so a repeated word maps to
        // its next occurrence. A token that cannot be found is skipped.
        final int at = text.indexOf(token, from);
        if (at < 0) {
          continue;
        }
        from = at + token.length();
        final int[] word = trim(token);
        // Tokens made only of punctuation, and words inside addresses, are never reported.
        if (word[1] > word[0] && !isAddress(text, at) && !checker.correct(token.substring(word[0], word[1]))) {
          // Document offsets are the text's start, plus the token's position, plus the trimmed
          // offsets.
          words.add(new int[] {start + at + word[0], start + at + word[1]});
          if (words.size() >= max) {
            break;
          }
        }
      }
    } catch (BadLocationException e) {
      log.debug("Unable to check the text from " + start + " to " + end, e);
    }
    return words;
  }

  /** Whether the text around the offset, up to white space, is a web or e-mail address, which is not checked. */
  private static boolean isAddress(final String text, final int at) {
    int start = at;
    while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
      start--;
    }
    int end = at;
    while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
      end++;
    }
    final String chunk = text.substring(start, end);
    // The @ must not be first: "me@host" counts as an address, "@name" does not.
    return chunk.indexOf('@') > 0 || chunk.contains("://") || chunk.startsWith("www.");
  }

  /** The word without the punctuation around it, as offsets into the token. */
  private static int[] trim(final String token) {
    int start = 0;
    int end = token.length();
    // For example, "(word)," gives {1, 5}.
    while (start < end && !Character.isLetterOrDigit(token.charAt(start))) {
      start++;
    }
    while (end > start && !Character.isLetterOrDigit(token.charAt(end - 1))) {
      end--;
    }
    return new int[] {start, end};
  }

  /** The marked word at the offset, or null. */
  private Highlighter.Highlight markAt(final int offset) {
    for (final Object mark : marks) {
      final Highlighter.Highlight highlight = (Highlighter.Highlight) mark;
      // Both ends are inclusive, so a caret just after the word still finds its mark.
      if (highlight.getStartOffset() <= offset && offset <= highlight.getEndOffset()) {
        return highlight;
      }
    }
    return null;
  }

  private void addSuggestions(final JPopupMenu menu) {
    final SpellChecker checker = checker();
    // The word under the mouse pointer, or at the caret when the menu came from the keyboard.
    final Point mouse = pane.getMousePosition();
    final Highlighter.Highlight mark = markAt(mouse == null ? pane.getCaretPosition() : pane.viewToModel2D(mouse));
    if (checker == null || mark == null) {
      return;
    }
    try {
      final int start = mark.getStartOffset();
      final int end = mark.getEndOffset();
      final String word = document.getText(start, end - start);
      final List<String> found = checker.suggest(word);
      for (final String suggestion : found.subList(0, Math.min(SUGGESTIONS, found.size()))) {
        final JMenuItem item = new JMenuItem(suggestion);
        item.addActionListener(e -> replace(start, end, word, suggestion));
        added.add(item);
      }
      if (found.isEmpty()) {
        final JMenuItem none = new JMenuItem(translator.getString(3));
        none.setEnabled(false);
        added.add(none);
      }
      final JMenuItem add = new JMenuItem(translator.getString(4));
      add.addActionListener(e -> addWord(word));
      added.add(add);
      added.add(new JSeparator());
      // Items are inserted at 0 from the last back, so they appear at the top in list order.
      for (int i = added.size() - 1; i >= 0; i--) {
        menu.insert(added.get(i), 0);
      }
    } catch (BadLocationException e) {
      log.debug("The marked word has gone", e);
    }
  }

  /** Replaces the word, if it is still there, with the suggestion through the pane's editing. */
  void replace(final int start, final int end, final String word, final String suggestion) {
    try {
      // The word is replaced only if the text at the offsets still matches the marked word.
      if (end <= document.getLength() && word.equals(document.getText(start, end - start))) {
        pane.select(start, end);
        pane.replaceSelection(suggestion);
      }
    } catch (BadLocationException e) {
      log.debug("The word to replace has gone", e);
    }
  }

  /** A red wavy line under the text. */
  private static final class WavyLinePainter extends LayeredHighlighter.LayerPainter {
    /**
     * All painting happens in paintLayer, so this is left empty.
     */
    @Override
    public void paint(final Graphics g, final int p0, final int p1, final Shape bounds, final JTextComponent c) {
    }

    @Override
    public Shape paintLayer(final Graphics g, final int p0, final int p1, final Shape bounds, final JTextComponent c,
        final View view) {
      try {
        final Shape shape = view.modelToView(p0, Position.Bias.Forward, p1, Position.Bias.Backward, bounds);
        final Rectangle r = shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
        g.setColor(Color.RED);
        // The wave runs from 3 pixels above the bottom of the text box to 1 above it.
        final int base = r.y + r.height - 3;
        for (int x = r.x; x < r.x + r.width; x += 2) {
          // Each 2-pixel step changes direction, drawing a zigzag 2 pixels high.
          final boolean up = (x - r.x) / 2 % 2 == 0;
          g.drawLine(x, up ? base : base + 2, x + 2, up ? base + 2 : base);
        }
        return r;
      } catch (BadLocationException e) {
        // A range the view cannot map is not painted.
        return null;
      }
    }
  }
}
