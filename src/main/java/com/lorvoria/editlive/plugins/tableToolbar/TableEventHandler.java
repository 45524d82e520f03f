/*
 * Converts the widths of the table holding the selection start and of its cells to percentages or
 * to pixels, via TableManager. The conversion is wrapped in a SideEffect, which runs as one undo
 * step of the EditorPane that contains the pane, or directly when there is no such ancestor. Then
 * the pane is repainted.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import app.editor.SideEffect;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorPane;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;

/**
 * The sizing actions of the table toolbar: percentageTableSizing gives the table at the selection
 * and its cells the percentage widths they show at, pixelTableSizing the pixel widths.
 */
final class TableEventHandler implements EventListener {
  private final LorvoriaEditorPane pane;
  private final TableManager tables;
  private final SelectionManager selection;
  private final DocumentModifier modifier;

  TableEventHandler(final LorvoriaEditorPane pane, final EventBroadcaster broadcaster, final TableManager tables,
      final SelectionManager selection, final DocumentModifier modifier) {
    this.pane = pane;
    this.tables = tables;
    this.selection = selection;
    this.modifier = modifier;
    broadcaster.registerBeanEditorListener(this);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    // Every other action returns before the selection is looked at.
    final boolean percent = event.isRaiseEventAction("percentageTableSizing");
    if (!percent && !event.isRaiseEventAction("pixelTableSizing")) {
      return;
    }
    final Element start = selection.getElementAtBeginningOfSelection();
    final Element table = start == null ? null : tables.getTableAncestor(start);
    // With no table at the selection, or no modifier, the action does nothing, not even a repaint.
    if (table == null || modifier == null) {
      return;
    }
    // percent and table are final locals captured by the effect, so it converts the table found at
    // the time of the event.
    final SideEffect convert = new SideEffect() {
      @Override
      public void runEffect() {
        if (percent) {
          tables.convertCellsToPercentage(table);
        } else {
          tables.convertCellsToPixel(table);
        }
      }
    };
    // getAncestorOfClass walks the pane's parents and gives null when none is an EditorPane.
    final EditorPane editor = (EditorPane) SwingUtilities.getAncestorOfClass(EditorPane.class, pane);
    if (editor != null) {
      // one undo step of the editor
      editor.getHandle().runUndoable(convert);
    } else {
      convert.runEffect();
    }
    pane.repaint();
  }
}
