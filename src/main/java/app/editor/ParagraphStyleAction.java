package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** Reports the block the caret is in (event 374), by its tag name: p, h1, pre, li, and so on. */
public final class ParagraphStyleAction implements Action3 {
  public static final int PARAGRAPH_STYLE = 374;

  @Override
  public Collection<TextEvent> events(final EditorPane pane) {
    return Collections.singleton(EventFactory.create(PARAGRAPH_STYLE, blockTag(pane).toString()));
  }

  /** The tag of the paragraph at the selection start, looking past implied paragraphs; P at the top. */
  static Object blockTag(final EditorPane pane) {
    // Starts at the paragraph holding the selection start and climbs to the root.
    for (Element e = pane.getEditorDocument().getParagraphElement(pane.getSelectionStart()); e != null;
        e = e.getParentElement()) {
      final Object name = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
      // Identity comparison is enough because the HTML.Tag constants are shared single instances.
      if (name != HTML.Tag.IMPLIED && name != HTML.Tag.CONTENT) {
        return name;
      }
    }
    // Reached only when no element on the way up has another name.
    return HTML.Tag.P;
  }

  @Override
  public void finish() {
  }
}
