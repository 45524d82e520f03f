package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Reports the alignment at the caret (event 350, value left, center, right or justify): primary
 * for the text of the paragraph, secondary for an image or rule at the caret, which is aligned by
 * its align attribute; secondary reports after primary, so it wins there.
 */
public final class AlignmentActions implements Action3 {
  /** The alignment at the caret. */
  public static final int ALIGNMENT = 350;
  /** The command of the alignment items; the value is the alignment to set. */
  public static final int ALIGN = 370;

  public static final AlignmentActions primary = new AlignmentActions(false);
  public static final AlignmentActions secondary = new AlignmentActions(true);

  /**
   * True for secondary: the element at the caret, not its paragraph.
   */
  private final boolean objects;

  private AlignmentActions(final boolean objects) {
    this.objects = objects;
  }

  @Override
  public Collection<TextEvent> events(final EditorPane pane) {
    final EditDocument document = pane.getEditorDocument();
    final int start = pane.getSelectionStart();
    if (objects) {
      // Read at the selection start, so with a selection this is its first character.
      final Element element = document.getCharacterElement(start);
      if (!ElementUtils.isAlignable(element)) {
        // Empty, so the primary report stands for text that is not an image or rule.
        return Collections.emptyList();
      }
      return report(element.getAttributes().getAttribute(HTML.Attribute.ALIGN), element);
    }
    final Element paragraph = document.getParagraphElement(start);
    // A CSS text-align wins over the paragraph's align attribute.
    Object align = ElementUtils.resolveAttribute(CSS.Attribute.TEXT_ALIGN, pane, paragraph);
    if (align == null) {
      align = paragraph.getAttributes().getAttribute(HTML.Attribute.ALIGN);
    }
    return report(align, paragraph);
  }

  /** Without an alignment, text goes to the side its direction starts from. */
  private static Collection<TextEvent> report(final Object align, final Element element) {
    // Trimmed and lower-cased under a fixed locale, so " Center" reports "center" whatever the
    // user's locale. Other values pass on as they are.
    final String value = align != null ? align.toString().trim().toLowerCase(Locale.ENGLISH)
        : TextDirection.isRightToLeft(element) ? "right" : "left";
    return Collections.singleton(EventFactory.create(ALIGNMENT, value));
  }

  @Override
  public void finish() {
  }
}
