package com.lorvoria.editlive.plugins.commenting;

import app.editor.CustomHtmlTag;

import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.Collections;

import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * Whether a comment may be added where the user is: on selected text, or with the caret in a
 * comment (to add to it), within one table cell and not over a selection of cells.
 */
public final class CommentEligibility {
  private final LorvoriaEditorPane pane;
  private final TableManager tables;
  private final SelectionManager selection;
  private final EditorActions actions;

  public CommentEligibility(final LorvoriaEditorPane pane, final TableManager tables, final SelectionManager selection,
      final EditorActions actions) {
    this.pane = pane;
    this.tables = tables;
    this.selection = selection;
    this.actions = actions;
  }

  public boolean isEligible() {
    final int start = pane.getSelectionStart();
    final int end = pane.getSelectionEnd();
    // A selection over several table cells is never eligible. This check comes first, so it also
    // applies when the caret is collapsed.
    if (selection != null && selection.getSelectedCells().size() > 1) {
      return false;
    }
    // With no selection, the caret must be inside an existing comment, so the user adds to that
    // comment.
    if (start == end) {
      return actions.findTagAtLocation(CustomHtmlTag.tagFor("e-comment"), Collections.emptyList(), start, end) != null;
    }
    final StyledDocument document = pane.getStyledDocument();
    final Element first = tables.getTableCellAncestor(document.getCharacterElement(start));
    // end - 1 is the last selected character. The character at end lies after the selection and
    // may belong to the next cell.
    final Element last = tables.getTableCellAncestor(document.getCharacterElement(end - 1));
    // This is an identity comparison. When both ends are outside any table, null == null, so the
    // range is eligible.
    return first == last;
  }
}
