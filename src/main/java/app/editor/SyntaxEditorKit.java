package app.editor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.WrappedPlainView;

/** Plain-text kit for HTML source that paints tags, attributes, values and comments in colour. */
public final class SyntaxEditorKit extends DefaultEditorKit {
  static final Color TAG = new Color(0x00, 0x00, 0x99);
  static final Color ATTRIBUTE = new Color(0x7f, 0x00, 0x7f);
  static final Color VALUE = new Color(0x00, 0x7f, 0x00);
  static final Color COMMENT = new Color(0x80, 0x80, 0x80);

  /**
   * States of the markup reader; next moves from one to another a character at a time.
   */
  private static final int TEXT = 0;
  private static final int NAME = 1;
  private static final int INSIDE = 2;
  private static final int EQUALS = 3;
  private static final int DOUBLE_QUOTED = 4;
  private static final int SINGLE_QUOTED = 5;
  private static final int UNQUOTED = 6;
  private static final int IN_COMMENT = 7;

  /**
   * One shared factory; every element still gets its own SyntaxView.
   */
  private static final ViewFactory FACTORY = new ViewFactory() {
    public View create(final Element elem) {
      return new SyntaxView(elem);
    }
  };

  @Override
  public ViewFactory getViewFactory() {
    return FACTORY;
  }

  /** Wraps long lines at word ends and paints each run of the markup in its colour. */
  static final class SyntaxView extends WrappedPlainView {
    SyntaxView(final Element elem) {
      // true: long lines wrap at word boundaries rather than at any character.
      super(elem, true);
    }

    @Override
    protected float drawUnselectedText(final Graphics2D g, final float x, final float y, final int p0,
        final int p1) throws BadLocationException {
      final Container host = getContainer();
      if (!host.isEnabled()) {
        // A disabled pane is painted by the plain view, without syntax colours.
        return super.drawUnselectedText(g, x, y, p0, p1);
      }
      final Document doc = getDocument();
      // The state at p0 is found by reading on from the start of the tag or comment it is in.
      final String before = doc.getText(0, p0);
      final int restart = restartPoint(before);
      // next looks up to three characters past i for "<!--", so three past p1 are read, capped at
      // the document length.
      final int end = Math.min(doc.getLength(), p1 + 3);
      final String text = doc.getText(restart, end - restart);
      final Color[] colours = new Color[p1 - p0];
      // restart is outside any markup or at the '<' opening it, so reading begins in TEXT.
      int state = TEXT;
      for (int i = 0; i < p1 - restart; i++) {
        final int next = next(state, text, i);
        // Characters before p0 only advance the state; only p0 to p1 are given colours.
        if (restart + i >= p0) {
          colours[restart + i - p0] = colour(state, next, text.charAt(i));
        }
        state = next;
      }
      final Segment segment = new Segment();
      float drawnTo = x;
      int runStart = 0;
      // Neighbouring characters of one colour are drawn in one call; a null colour draws in the
      // pane's foreground.
      for (int i = 1; i <= colours.length; i++) {
        if (i == colours.length || colours[i] != colours[runStart]) {
          g.setColor(colours[runStart] == null ? host.getForeground() : colours[runStart]);
          doc.getText(p0 + runStart, i - runStart, segment);
          // drawTabbedText returns the x after the run, where the next run starts.
          drawnTo = Utilities.drawTabbedText(segment, drawnTo, y, g, this, p0 + runStart);
          runStart = i;
        }
      }
      return drawnTo;
    }

    // A change can colour the lines after it differently (an opened comment or tag), so the
    // whole pane is painted again.
    @Override
    public void insertUpdate(final DocumentEvent e, final Shape a, final ViewFactory f) {
      super.insertUpdate(e, a, f);
      getContainer().repaint();
    }

    @Override
    public void removeUpdate(final DocumentEvent e, final Shape a, final ViewFactory f) {
      super.removeUpdate(e, a, f);
      getContainer().repaint();
    }
  }

  /**
   * Where reading must start to know the state at the end of the text: the comment or tag left
   * open there, else the end itself (outside any markup). A '>' inside a quoted value before the
   * end is taken for the end of the tag.
   */
  static int restartPoint(final String before) {
    final int commentStart = before.lastIndexOf("<!--");
    // A comment counts as open only when no "-->" follows its start; a '<' inside it is then not
    // looked at.
    if (commentStart >= 0 && before.indexOf("-->", commentStart + 4) < 0) {
      return commentStart;
    }
    final int tagStart = before.lastIndexOf('<');
    // For "a <b c" the last '<' (2) follows the last '>' (none, -1), so reading restarts at 2; for
    // "a <b> c" it restarts at the end, 7.
    return tagStart > before.lastIndexOf('>') ? tagStart : before.length();
  }

  /** The state after the character at i, read in the given state. */
  static int next(final int state, final String text, final int i) {
    final char c = text.charAt(i);
    switch (state) {
      case TEXT:
        // A '<' that is the last character read stays text, since what follows cannot be seen.
        if (c != '<' || i + 1 >= text.length()) {
          return TEXT;
        }
        if (text.startsWith("!--", i + 1)) {
          return IN_COMMENT;
        }
        final char after = text.charAt(i + 1);
        // A '<' followed by a space or digit stays plain text, as in "a < b".
        return Character.isLetter(after) || after == '/' || after == '!' || after == '?' ? NAME : TEXT;
      case NAME:
        return c == '>' ? TEXT : Character.isWhitespace(c) ? INSIDE : NAME;
      case INSIDE:
        return c == '>' ? TEXT : c == '=' ? EQUALS : INSIDE;
      case EQUALS:
        if (c == '>') {
          return TEXT;
        }
        // Whitespace after '=' keeps waiting for the value.
        return c == '"' ? DOUBLE_QUOTED : c == '\'' ? SINGLE_QUOTED : Character.isWhitespace(c) ? EQUALS : UNQUOTED;
      case DOUBLE_QUOTED:
        // Inside quotes '>' does not end the tag; only the closing quote leaves.
        return c == '"' ? INSIDE : DOUBLE_QUOTED;
      case SINGLE_QUOTED:
        return c == '\'' ? INSIDE : SINGLE_QUOTED;
      case UNQUOTED:
        return c == '>' ? TEXT : Character.isWhitespace(c) ? INSIDE : UNQUOTED;
      default:
        // A comment ends only at the '>' of "-->".
        return c == '>' && i >= 2 && text.startsWith("--", i - 2) ? TEXT : IN_COMMENT;
    }
  }

  /** The colour of a character read in one state that leads to the next; null for plain text. */
  static Color colour(final int state, final int next, final char c) {
    // The '<' that opens a comment is already in the comment colour.
    if (state == IN_COMMENT || next == IN_COMMENT) {
      return COMMENT;
    }
    // A '>' that ends the tag is TAG from any state, while one inside quotes, which keeps the
    // state, is not.
    if (state == NAME || next == NAME || (c == '>' || c == '/') && state != TEXT && next != state) {
      return TAG;
    }
    switch (state) {
      case INSIDE:
        return c == '/' || c == '>' ? TAG : Character.isWhitespace(c) || c == '=' ? null : ATTRIBUTE;
      case EQUALS:
        // Whitespace before a value stays uncoloured; the first value character, quote included,
        // is VALUE.
        return next == EQUALS ? null : VALUE;
      case DOUBLE_QUOTED:
      case SINGLE_QUOTED:
      case UNQUOTED:
        // The closing quote stays VALUE, while the whitespace that ends an unquoted value is left
        // uncoloured.
        return next == TEXT ? TAG : Character.isWhitespace(c) && next == INSIDE ? null : VALUE;
      default:
        return null;
    }
  }
}
