package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.EditorEventSource;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

/**
 * {@link TextAction} implementation that broadcasts an {@link com.lorvoria.editlive.common.TextEvent} when the action
 * is executed.
 */
public final class BroadcastTextAction extends TextAction
{
  /**
   * Receives one event per invocation of the action.
   */
  private final EditorEventSource broadcaster;
  private final int eventId;
  private final Object eventData;

  /**
   * Creates a text action with the given data.
   *
   * @param broadcaster origin of the broadcast events
   * @param actionName name used to identify the action
   * @param eventId event ID
   */
  public BroadcastTextAction(EditorEventSource broadcaster, String actionName, int eventId)
  {
    // Events from this action carry null data.
    this(broadcaster, actionName, eventId, null);
  }

  /**
   * Creates a text action with the given data.
   *
   * @param broadcaster origin of the broadcast events
   * @param actionName name used to identify the action
   * @param eventId event ID
   * @param eventData additional data included with the action
   */
  public BroadcastTextAction(EditorEventSource broadcaster, String actionName, int eventId, Object eventData)
  {
    super(actionName);
    this.broadcaster = broadcaster;
    this.eventId = eventId;
    this.eventData = eventData;
  }

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    // The ActionEvent is ignored: every invocation broadcasts the same id and data, with this
    // action as source and -1 as the last value.
    TextEvent event = new TextEvent(this, eventId, eventData, -1);
    broadcaster.broadcastEvent(event);
  }
}
