package app.editor;

import com.lorvoria.editlive.common.TextEvent;

/** Makes the numbered events that actions report and broadcast. */
public final class EventFactory {
  /** The id of the event that carries a chosen breakpoint width. */
  public static final int BREAKPOINT_SELECTED = 356;

  private EventFactory() {
  }

  public static TextEvent create(final int id) {
    return create(id, null);
  }

  public static TextEvent create(final int id, final Object value) {
    // The source is always this class. Only selection events carry a number other than 0.
    return new TextEvent(EventFactory.class, id, value, 0);
  }

  public static TextEvent createEvent(final int id, final String value) {
    return create(id, value);
  }

  /** The breakpoint width chosen, as text and as the number. */
  public static TextEvent createSelectionEvent(final int width) {
    // Width 320 gives the value "320" and the number 320, so a reader can take either one.
    return new TextEvent(EventFactory.class, BREAKPOINT_SELECTED, String.valueOf(width), width);
  }
}
