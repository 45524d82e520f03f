/*
 * Handles the table toolbar's header actions, registering itself with the bean's broadcaster on
 * construction. The two edit actions each run inside context.runUndoable, so all of their
 * attribute changes make one undo step, and the pane is repainted afterwards so the annotations
 * show the new state. The mappings flag is shared with the cell annotations and the handler with
 * the table annotation, so marking a table here decides which table gets the dashed frame.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import app.editor.SideEffect;
import app.editor.TableAnnotationHandler;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * The header actions of the table toolbar. applyCellHeaders turns the selected cells into header
 * cells, or back into data cells when all are headers already; while header mappings show it
 * instead sets each selected data cell's headers to the header cells of its row and column.
 * clearCellHeaders takes the headers attribute off the selected cells. The table whose mappings
 * show is framed.
 */
final class HeaderActionsInstaller implements EventListener {
  private final LorvoriaEditorPane pane;
  private final HeaderMappings mappings;
  private final TableAnnotationHandler tables;
  private final TableContext context;

  HeaderActionsInstaller(final ELJBean bean, final LorvoriaEditorPane pane, final HeaderMappings mappings,
      final TableAnnotationHandler tables, final TableContext context) {
    this.pane = pane;
    this.mappings = mappings;
    this.tables = tables;
    this.context = context;
    // Construction alone wires the listener; there is no separate install call.
    bean.getEventBroadcaster().registerBeanEditorListener(this);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    if (event.isRaiseEventAction("applyCellHeaders")) {
      context.runUndoable(new SideEffect() {
        @Override
        public void runEffect() {
          // The flag is read when the effect runs, so the same action either maps or toggles
          // depending on whether mappings show at that moment.
          if (mappings.isEnabled()) {
            mapHeaders(context.getSelectedCells());
          } else {
            toggleHeaders(context.getSelectedCells());
          }
        }
      });
      pane.repaint();
    } else if (event.isRaiseEventAction("clearCellHeaders")) {
      context.runUndoable(new SideEffect() {
        @Override
        public void runEffect() {
          clearHeaders(context.getSelectedCells());
        }
      });
      pane.repaint();
    } else if (event.isRaiseEventAction("TableHeaderMappings")) {
      // Marks the table holding the selection start; visibility follows the current mappings flag,
      // so the frame hides once mappings are off.
      tables.mark(context.getTable());
      tables.setVisible(mappings.isEnabled());
      pane.repaint();
    } else if (event.getActionCommand() == 12 && mappings.isEnabled()) {
      // The caret moved in a table (every caret update): only a table not framed yet is repainted.
      final Element table = context.getTable();
      // Without this check every caret move inside the same table would repaint the whole pane.
      if (!tables.isMarked(table)) {
        tables.mark(table);
        tables.setVisible(true);
        pane.repaint();
      }
    }
  }

  private void toggleHeaders(final List<Element> cells) {
    // Starting from false for an empty list means a mixed or empty selection becomes header cells:
    // one th and one td both become th, while two th both become td.
    boolean allHeaders = !cells.isEmpty();
    for (final Element cell : cells) {
      allHeaders &= ElementUtils.hasTag(cell, HTML.Tag.TH);
    }
    final SimpleAttributeSet tag = new SimpleAttributeSet();
    tag.addAttribute(StyleConstants.NameAttribute, allHeaders ? HTML.Tag.TD : HTML.Tag.TH);
    final DocumentModifier modifier = context.getModifier();
    // The finally block ends the transaction even if setting an attribute throws, so the modifier
    // is never left inside an open transaction.
    modifier.startElementPropertiesTransaction();
    try {
      for (final Element cell : cells) {
        // Only the tag name is listed, so the cell's other attributes stay as they were.
        modifier.setElementAttributes(cell, tag, Collections.singletonList(StyleConstants.NameAttribute));
      }
    } finally {
      modifier.endElementPropertiesTransaction();
    }
  }

  /** Each data cell gets the ids of the header cells in its rows and columns (ids made as needed). */
  private void mapHeaders(final List<Element> cells) {
    final Element table = context.getTable();
    if (table == null) {
      return;
    }
    // The grid places each cell at display rows and columns; a spanning cell occupies several
    // slots.
    final LorvoriaTableModel<Element> grid = context.getGrid(table);
    final DocumentModifier modifier = context.getModifier();
    for (final Element cell : cells) {
      if (ElementUtils.hasTag(cell, HTML.Tag.TH)) {
        continue;
      }
      // place holds the cell's column as x, row as y and spans as width and height: a cell at row
      // 2, column 1 spanning two columns gives 1,2,2,1, so a th at row 0 in column 1 or 2 counts,
      // and so does a th at row 2, column 0.
      final Rectangle place = grid.find(cell);
      // The set drops a spanning header met in several slots and keeps row-by-row scan order,
      // which is the order the ids are written in.
      final Set<Element> headers = new LinkedHashSet<Element>();
      for (int row = 0; row < grid.getDisplayRows(); row++) {
        for (int column = 0; column < grid.getDisplayColumns(); column++) {
          final boolean inLine = (row >= place.y && row < place.y + place.height)
              || (column >= place.x && column < place.x + place.width);
          final Element other = grid.getElement(row, column);
          if (inLine && ElementUtils.hasTag(other, HTML.Tag.TH)) {
            headers.add(other);
          }
        }
      }
      final StringBuilder ids = new StringBuilder();
      for (final Element header : headers) {
        // idOf may give a header a new id here, so mapping can change header cells as well as data
        // cells.
        ids.append(ids.length() == 0 ? "" : " ").append(idOf(header, modifier));
      }
      // A cell with no header in its rows or columns keeps whatever headers attribute it already
      // had.
      if (ids.length() > 0) {
        final SimpleAttributeSet set = new SimpleAttributeSet();
        set.addAttribute("headers", ids.toString());
        modifier.setElementAttributes(cell, set, Collections.singletonList("headers"));
      }
    }
  }

  private String idOf(final Element header, final DocumentModifier modifier) {
    final Object id = header.getAttributes().getAttribute(HTML.Attribute.ID);
    if (id != null) {
      return id.toString();
    }
    // newId counts up from 1 to the first unused id, so with header1 taken this yields header2.
    final String newId = mappings.newId("header");
    final SimpleAttributeSet set = new SimpleAttributeSet();
    set.addAttribute(HTML.Attribute.ID, newId);
    modifier.setElementAttributes(header, set, Collections.singletonList(HTML.Attribute.ID));
    return newId;
  }

  private void clearHeaders(final List<Element> cells) {
    final DocumentModifier modifier = context.getModifier();
    modifier.startElementPropertiesTransaction();
    try {
      for (final Element cell : cells) {
        // An empty set with "headers" named takes the attribute off the cell.
        modifier.setElementAttributes(cell, new SimpleAttributeSet(), Collections.singletonList("headers"));
      }
    } finally {
      modifier.endElementPropertiesTransaction();
    }
  }
}
