package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.text.html.HTML;

/**
 * Reports whether text typed at the caret is underlined (24, else 23), superscript (41/42),
 * subscript (43/44) or struck through (45/46), as the text style items show it.
 */
public final class TagStateEvents implements Action3 {
  private static final HTML.Tag[] TAGS = {HTML.Tag.U, HTML.Tag.SUP, HTML.Tag.SUB, HTML.Tag.STRIKE};
  /**
   * Codes are in TAGS order. "Off" is ON + 1, except for underline, whose off code is 23.
   */
  private static final int[] ON = {24, 41, 43, 45};

  @Override
  public Collection<TextEvent> events(final EditorPane pane) {
    // One event per tag, in TAGS order, on every call.
    final List<TextEvent> events = new ArrayList<TextEvent>(TAGS.length);
    for (int i = 0; i < TAGS.length; i++) {
      events.add(EventFactory.create(TagToggle.isTagActive(pane, TAGS[i]) ? ON[i] : ON[i] == 24 ? 23 : ON[i] + 1));
    }
    return events;
  }

  @Override
  public void finish() {
  }
}
