package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.Element;
import javax.swing.text.html.CSS;

/**
 * Reports whether the paragraph at the caret can be indented (event 371) or outdented (372), as
 * "true" or "false". Indenting needs an editable pane; outdenting also needs a list around the
 * paragraph or a margin on its starting side, which is what ListIndentAction takes away.
 */
public final class IndentAction implements Action3 {
  /** The indent command (ListIndentAction indents on it). */
  public static final int INDENT = 72;
  /** The outdent command. */
  public static final int OUTDENT = 71;
  public static final int INDENT_STATE = 371;
  public static final int OUTDENT_STATE = 372;

  private final boolean indent;

  public IndentAction(final boolean indent) {
    this.indent = indent;
  }

  @Override
  public Collection<TextEvent> events(final EditorPane pane) {
    // A read-only pane reports false for both states.
    boolean possible = pane.isEditable();
    if (possible && !indent) {
      final Element paragraph = pane.getEditorDocument().getParagraphElement(pane.getSelectionStart());
      // Outdenting needs a list level above 0 or a positive start margin.
      possible = ElementUtils.getIndentLevel(paragraph) > 0 || startMargin(pane, paragraph) > 0;
    }
    return Collections.singleton(EventFactory.create(indent ? INDENT_STATE : OUTDENT_STATE, String.valueOf(possible)));
  }

  /** The margin on the side the text starts from, in the units it is written in; 0 when none. */
  private static float startMargin(final EditorPane pane, final Element paragraph) {
    // Right-to-left paragraphs start from the right, so their right margin is used.
    final Object margin = ElementUtils.resolveAttribute(
        TextDirection.isRightToLeft(paragraph) ? CSS.Attribute.MARGIN_RIGHT : CSS.Attribute.MARGIN_LEFT, pane, paragraph);
    if (margin == null) {
      return 0;
    }
    final String text = margin.toString().trim();
    int end = 0;
    // Only the leading number is read: "1.5em" gives 1.5, "-10px" gives -10 (no outdent), and
    // "auto" gives an empty string, which throws and reads as 0.
    while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.' || (end == 0 && text.charAt(end) == '-'))) {
      end++;
    }
    try {
      return Float.parseFloat(text.substring(0, end));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public void finish() {
  }
}
