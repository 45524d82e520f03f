package com.lorvoria.editlive.common;

import java.util.EventObject;

/** A numbered editor event: the command id, an optional value and a number that goes with it. */
public class TextEvent extends EventObject {
  /** The id of a custom action raised by name (the name is the extra string). */
  public static final int RAISE_EVENT = 400;

  private final int actionCommand;
  private final Object extra;
  private final int extraInt;
  /**
   * Starts false; listeners set it as the event is passed along, so it cannot be final.
   */
  private boolean handled;

  public TextEvent(final Object source, final int actionCommand, final Object extra, final int extraInt) {
    super(source);
    this.actionCommand = actionCommand;
    this.extra = extra;
    this.extraInt = extraInt;
  }

  public final int getActionCommand() {
    return actionCommand;
  }

  public final Object getExtraObject() {
    return extra;
  }

  /** The value as text, or null when the event carries none. */
  public final String getExtraString() {
    // Uses toString, so a non-string value also compares by its text.
    return extra == null ? null : extra.toString();
  }

  public final int getExtraInt() {
    return extraInt;
  }

  /** A handled event goes to no further listener. */
  public final void setHandled(final boolean handled) {
    this.handled = handled;
  }

  public final boolean isHandled() {
    return handled;
  }

  /** True for the custom action of that name. */
  public final boolean isRaiseEventAction(final String name) {
    // Throws on a null name; an event carrying no value never matches.
    return actionCommand == RAISE_EVENT && name.equals(getExtraString());
  }
}
