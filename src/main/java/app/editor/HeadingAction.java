package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.html.HTML;

/**
 * Reports whether the caret is in a heading (event 375, "true" or "false"); the number of the
 * event is the heading level, 1 to 6, or 0.
 */
public final class HeadingAction implements Action3 {
  public static final int HEADING = 375;

  private static final HTML.Tag[] HEADINGS = {HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6};

  @Override
  public Collection<TextEvent> events(final EditorPane pane) {
    final Object tag = ParagraphStyleAction.blockTag(pane);
    int level = 0;
    // Compared by identity; index i is level i + 1, so H3 gives 3, and any other tag or none
    // leaves 0.
    for (int i = 0; i < HEADINGS.length; i++) {
      if (HEADINGS[i] == tag) {
        level = i + 1;
      }
    }
    // The text is "true" exactly when the level is 1 to 6.
    return Collections.singleton(new TextEvent(this, HEADING, String.valueOf(level > 0), level));
  }

  @Override
  public void finish() {
  }
}
