package com.lorvoria.editlive.plugins.tableToolbar;

import app.editor.SideEffect;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.util.List;

import javax.swing.text.Element;

/** What the table actions work on, from the bean: the selected cells, their table and the editor. */
final class TableContext {
  private final ELJBean bean;

  TableContext(final ELJBean bean) {
    this.bean = bean;
  }

  /** The selected cells, or the cell at the caret. */
  List<Element> getSelectedCells() {
    return bean.getSelectionManager().getSelectedCells();
  }

  /** The table at the start of the selection, or null. */
  Element getTable() {
    final Element start = bean.getSelectionManager().getElementAtBeginningOfSelection();
    // With no element at the selection start, the table manager is not asked.
    return start == null ? null : bean.getTableManager().getTableAncestor(start);
  }

  /**
   * The model is taken to hold Elements. The conversion is not checked.
   */
  @SuppressWarnings("unchecked")
  LorvoriaTableModel<Element> getGrid(final Element table) {
    return bean.getTableManager().getTableModel(table);
  }

  DocumentModifier getModifier() {
    return bean.getDocumentModifier();
  }

  /** Runs the edits as one undo step of the editor. */
  void runUndoable(final SideEffect edits) {
    // The pane's handle groups the edits.
    bean.getContext().getEditorPane().getHandle().runUndoable(edits);
  }
}
