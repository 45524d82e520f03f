package app.editor;

import com.lorvoria.editlive.common.TextEvent;

/** Events raised from the Tools menu. */
public final class TextEvents {
  /** The id of the event that carries an encoded page width. */
  public static final int PAGE_WIDTH_CHANGED = 352;

  private TextEvents() {
  }

  public static TextEvent create(final int id, final Object value) {
    return EventFactory.create(id, value);
  }

  /**
   * The width travels as a string that the caller has already encoded.
   */
  public static TextEvent pageWidthChanged(final String encodedWidth) {
    return EventFactory.create(PAGE_WIDTH_CHANGED, encodedWidth);
  }
}
