/*
 * Helpers for editing table cells through a DocumentModifier. Width and height are read from the
 * HTML attribute when the cell defines it locally, and from the CSS attribute otherwise. They are
 * written back with only the HTML key given a value. Cell insertion and deletion act on the
 * caret's cell or on its selected cells, and log failures instead of throwing. collectCells grows
 * a rectangle over a TableGrid of the table and adds every cell it covers to the given collection.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

final class TableCellOps {
   private static final Log log = LogFactory.getLog(TableCellOps.class);

   private TableCellOps() {
   }

   /**
    * Clears both the HTML and the CSS form of width and height, so no old size of either form
    * remains in the set.
    */
   public static void removeSizeAttributes(MutableAttributeSet set) {
      set.removeAttribute(HTML.Attribute.WIDTH);
      set.removeAttribute(HTML.Attribute.HEIGHT);
      set.removeAttribute(CSS.Attribute.WIDTH);
      set.removeAttribute(CSS.Attribute.HEIGHT);
   }

   public static Object getWidth(Element cell) {
      return getSizeAttribute(cell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
   }

   public static Object getHeight(Element cell) {
      return getSizeAttribute(cell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
   }

   public static void setWidth(DocumentModifier modifier, Element cell, String width) {
      setSizeAttribute(modifier, cell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, width);
   }

   public static void setHeight(DocumentModifier modifier, Element cell, String height) {
      setSizeAttribute(modifier, cell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, height);
   }

   /**
    * Both the HTML and the CSS key are passed as the keys to set, but only the HTML key gets the
    * value. A null value passes an empty set with the same two keys.
    */
   private static void setSizeAttribute(DocumentModifier modifier, Element element, HTML.Attribute htmlAtt, CSS.Attribute cssAtt, String value) {
      List atts = new ArrayList(2);
      atts.add(htmlAtt);
      atts.add(cssAtt);
      MutableAttributeSet mas = new MapAttributeSet();
      if(value != null) {
         mas.addAttribute(htmlAtt, value);
      }

      modifier.setElementAttributes(element, mas, atts);
   }

   /**
    * isDefined looks only at the element's own attributes, not a resolving parent. When both are
    * defined the HTML attribute wins, and null means neither is set.
    */
   public static Object getSizeAttribute(Element element, HTML.Attribute htmlAtt, CSS.Attribute cssAtt) {
      AttributeSet attrs = element.getAttributes();
      Object attr = null;
      if(attrs.isDefined(htmlAtt)) {
         attr = attrs.getAttribute(htmlAtt);
      } else if(attrs.isDefined(cssAtt)) {
         attr = attrs.getAttribute(cssAtt);
      }

      return attr;
   }

   public static void insertCell(DocumentModifier modifier, EditorPane htmlPane) {
      try {
         // A BadLocationException is logged and not rethrown, so a failed insert leaves the
         // document as it was. The new cell goes in before the caret's cell, in its row.
         Element cell = ElementUtils.findCell(htmlPane.getEditorDocument().getCharacterElement(htmlPane.getCaretPosition()));
         if(cell != null) {
            modifier.insertHtml(cell.getStartOffset(), "<td></td>", HTML.Tag.TD, cell.getParentElement());
         }
      } catch (BadLocationException ex) {
         log.error("Exception thrown while inserting a cell", ex);
      }

   }

   /**
    * With a selection, the selected cells are deleted in ascending start-offset order. Without
    * one, the cell holding the caret is deleted.
    */
   public static void deleteCells(JTextPane htmlPane, HTMLDocument htmlDoc, DocumentModifier modifier) {
      log.trace("delCell(JTextPane htmlPane, HTMLDocument htmlDoc)");
      CaretExtended caretState = (CaretExtended)htmlPane.getCaret();
      if(caretState.hasSelection()) {
         Collection cells = caretState.getSelectedCells();
         if(!cells.isEmpty()) {
            // The comparator treats two cells with equal start offsets as equal, so the TreeSet
            // keeps only one of them.
            TreeSet sortedCells = new TreeSet((o1, o2) -> {
               return ((Element)o1).getStartOffset() - ((Element)o2).getStartOffset();
            });
            sortedCells.addAll((List)cells);
            Iterator iterator = sortedCells.iterator();

            while(iterator.hasNext()) {
               Element cell = (Element)iterator.next();
               deleteCell(cell, modifier);
            }
         }
      } else {
         Element cur = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
         // deleteCell does nothing unless ElementUtils.isCell accepts the element found here.
         deleteCell(ElementUtils.getCellElement(cur), modifier);
      }

   }

   /**
    * Exceptions from the removal are logged and not rethrown.
    */
   public static void deleteCell(Element cell, DocumentModifier modifier) {
      if(ElementUtils.isCell(cell)) {
         try {
            modifier.remove(cell);
         } catch (Exception ex) {
            log.error("Exception thrown while removing a cell", ex);
         }
      }

   }

   public static void collectCells(Collection<Element> cells, Element iniCurCell, Element iniSelCell) {
      collectCellsMode(cells, iniCurCell, iniSelCell, true);
   }

   /**
    * Collects every cell of the smallest grid rectangle that contains both given cells. With
    * increase true, the rectangle grows until a pass adds no area, so spans reaching outside it
    * pull in more cells. With false, one pass runs, and cells spanning in from above or from the
    * left are left out. A missing cell or row is logged and nothing is collected.
    */
   public static void collectCellsMode(Collection<Element> cells, Element iniCurCell, Element iniSelCell, boolean increase) {
      if(iniCurCell == null) {
         log.error("Could not find row.");
      } else {
         Element row = iniCurCell.getParentElement();
         row = ElementUtils.findAncestor(HTML.Tag.TR, row);
         if(row == null) {
            log.error("Could not find row.");
         } else {
            Element table = row.getParentElement();
            LorvoriaTableModel tableGrid = new TableGrid(table);
            Rectangle rect = tableGrid.find(iniCurCell);
            Rectangle selRect = tableGrid.find(iniSelCell);
            rect.add(selRect);
            Rectangle lastRect = new Rectangle();

            // lastRect starts empty, so the body runs at least once, and each pass compares the
            // grown rectangle with the one before it.
            while(!lastRect.equals(rect)) {
               lastRect = new Rectangle(rect);
               rect = expandRectangle(cells, tableGrid, rect, increase);
               if(!increase) {
                  break;
               }
            }

         }
      }
   }

   /**
    * Returns the non-null grid entries of row k, left to right across the display columns. Empty
    * slots are dropped, so the array can be shorter than the column count.
    */
   public static Element[] getRowElements(LorvoriaTableModel<Element> table, int k) {
      ArrayList prevElements = new ArrayList();

      for(int i = 0; i < table.getDisplayColumns(); ++i) {
         Element element = (Element)table.getElement(k, i);
         if(element != null) {
            prevElements.add(element);
         }
      }

      return (Element[])prevElements.toArray(new Element[prevElements.size()]);
   }

   public static void applyAttributes(Element curElement, Map<Object, Object> tableAttributes, DocumentModifier modifier) {
      MutableAttributeSet newAtts = new MapAttributeSet();
      Iterator iterator = tableAttributes.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry att = (Map.Entry)iterator.next();
         Object value = att.getValue();
         Object key = att.getKey();
         // Null keys and values, the name attribute, the value "blank", the difference keys and a
         // table's caption text (put in as a caption element) are never written. The key list
         // passed on comes from getApplicableAttributes, so these keys can still be listed there.
         if(value != null && key != AttributeSet.NameAttribute && !"blank".equals(value) && !TablePropertiesEditor.differenceKeys.contains(key) && key != null && key != HTML.Tag.CAPTION) {
            newAtts.addAttribute(key, value);
         }
      }

      modifier.setElementAttributes(curElement, newAtts, TablePropertiesEditor.getApplicableAttributes(curElement, tableAttributes));
   }

   /**
    * Scans every grid slot of startRect, with x as column and y as row. Each cell not yet
    * collected is added to cells, and its full rectangle is joined into the result. Example: a
    * rectangle over columns 0 to 1 of row 0 meets a cell at column 1 spanning rows 0 to 1, so the
    * result covers both rows, and the next pass collects row 1. In non-increase mode, a cell on
    * the top row that also fills the slot above, or on the left column that also fills the slot to
    * its left, is skipped.
    */
   private static Rectangle expandRectangle(Collection<Element> cells, LorvoriaTableModel<Element> tableGrid, Rectangle startRect, boolean increase) {
      Rectangle endRect = new Rectangle(startRect);

      int i;
      for(i = startRect.x; i < startRect.x + startRect.width; ++i) {
         for(int j = startRect.y; j < startRect.y + startRect.height; ++j) {
            Element curElem = tableGrid.getElement(j, i);
            if(curElem != null && !cells.contains(curElem) && (increase || j != startRect.y || tableGrid.getElement(j - 1, i) != curElem) && (increase || i != startRect.x || tableGrid.getElement(j, i - 1) != curElem)) {
               Rectangle elementRect = tableGrid.find(curElem);
               endRect.add(elementRect);
               cells.add(curElem);
            }
         }
      }

      return endRect;
   }
}
