/*
 * Merges the caret's selected table cells into one cell by rewriting the whole enclosing table as
 * HTML. mergeCells takes the first selected cell as the survivor, records each cell's offsets and
 * accepts pending changes inside the other cells. It then joins all cells' content and builds the
 * survivor's new span and size attributes. A depth-first walk of the table writes every element
 * back out, using a stack of open elements to place end tags, skipping merged-away cells and
 * emptied rows, and writing the survivor with the merged content. The HTML replaces the table, and
 * rowspans and tracked change ranges are then adjusted using the recorded offsets.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.operation.Change;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.DefaultOperationManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

final class CellMerger {
   private static final Log logger = LogFactory.getLog(CellMerger.class);

   private CellMerger() {
   }

   /**
    * Folds one cell's width or height into the running total. The survivor is skipped because its
    * own size is the starting value. A null total stays null, so the merged cell gets no size on
    * that axis unless the survivor had one. A cell with neither the HTML nor the CSS attribute
    * leaves the total unchanged.
    */
   private static SizeValue mergeSizeValue(SizeValue current, Element selectedCell, Element cell, HTML.Attribute html, CSS.Attribute css) {
      if(cell != selectedCell && current != null) {
         Object sizeAtt = TableCellOps.getSizeAttribute(cell, html, css);
         if(sizeAtt != null) {
            current = current.combine(sizeAtt);
         }
      }

      return current;
   }

   /**
    * Works out the survivor's attributes after the merge. Rowspan and height come from the first
    * listed cell of each distinct row, while colspan and width come from every listed cell in the
    * survivor's row. For example, if each span reads as 1, a selection two rows high and two
    * columns wide gives rowspan 2 and colspan 2. The survivor's own attributes are copied, and its
    * old spans and sizes are replaced by these results.
    */
   private static MutableAttributeSet buildMergedAttributes(Collection<Element> selectedCells, Element selectedCell) {
      SizeValue width = getSizeValue(selectedCell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
      SizeValue height = getSizeValue(selectedCell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
      int colspan = 0;
      int rowspan = 0;
      MutableAttributeSet mergedAttributes = new MapAttributeSet();
      // seenCells makes a cell listed twice count once toward a span, and seenRows limits each row
      // to one rowspan and height contribution.
      Set<Element> seenCells = new HashSet();
      Set<Element> seenRows = new HashSet();
      Element selectedRow = selectedCell.getParentElement();

      for(Element cell : selectedCells) {
         Element attributes = cell;
         Element row = attributes.getParentElement();
         if(seenRows.add(row)) {
            rowspan += countSpanAttribute(seenCells, attributes, HTML.Attribute.ROWSPAN);
            height = mergeSizeValue(height, selectedCell, attributes, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
         }

         if(row == selectedRow) {
            colspan += countSpanAttribute(seenCells, attributes, HTML.Attribute.COLSPAN);
            width = mergeSizeValue(width, selectedCell, attributes, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
         }

         // Added only after both checks, so the cell's own spans are still counted on its first
         // visit.
         seenCells.add(attributes);
      }

      mergedAttributes.addAttributes(selectedCell.getAttributes());
      int childCount = ElementUtils.getContentElement(selectedCell).getElementCount();
      SizeValue mergedHeight = height;
      SizeValue mergedWidth = width;
      MutableAttributeSet resultAttributes = mergedAttributes;
      // Old spans and sizes are cleared first, so a span summing to 0 or 1, or a null size, leaves
      // no attribute at all.
      mergedAttributes.removeAttribute(HTML.Attribute.COLSPAN);
      resultAttributes.removeAttribute(HTML.Attribute.ROWSPAN);
      TableCellOps.removeSizeAttributes(resultAttributes);
      putSpanAttribute(resultAttributes, HTML.Attribute.COLSPAN, colspan);
      putSpanAttribute(resultAttributes, HTML.Attribute.ROWSPAN, rowspan);
      putSizeAttribute(resultAttributes, HTML.Attribute.WIDTH, mergedWidth);
      putSizeAttribute(resultAttributes, HTML.Attribute.HEIGHT, mergedHeight);
      if(childCount == 1 && colspan <= 1) {
         mergedAttributes.removeAttribute(HTML.Attribute.COLSPAN);
      }

      return mergedAttributes;
   }

   /**
    * Handler for failures while reading a cell's content during the merge; it logs through this
    * class's logger.
    */
   private static final Consumer<Throwable> mergeFailureLog = ErrorLogger.withMessage(logger, "Failed to get content from cell while merging - ignoring cell");

   /**
    * Joins the content of every selected cell, in the collection's order, into the merged cell's
    * content. The content function is wrapped with an empty-string fallback and mergeFailureLog,
    * so a cell whose content cannot be read does not stop the merge.
    */
   private static String getMergedContent(EditDocument editDocument, Collection<Element> selectedCells) {
      return Strings.joinToString(selectedCells, ExceptionHandling.uncheckedFunction(AttributeCopier.contentFunction(editDocument), "", mergeFailureLog));
   }

   private static void putSizeAttribute(MutableAttributeSet as, Object key, SizeValue value) {
      if(value != null) {
         as.addAttribute(key, value.toString());
      }

   }

   /**
    * Only values above 1 are written, so a count of 0 or 1 adds no span attribute.
    */
   private static void putSpanAttribute(MutableAttributeSet as, Object key, int value) {
      if(value > 1) {
         as.addAttribute(key, String.valueOf(value));
      }

   }

   /**
    * Returns 0 for a cell already counted, and otherwise the cell's integer value for the given
    * span attribute.
    */
   private static int countSpanAttribute(Set<Element> seenCells, Element cell, Object key) {
      int n = 0;
      if(!seenCells.contains(cell)) {
         n = HtmlAttributes.getIntAttribute(cell, key);
      }

      return n;
   }

   /**
    * Entry point for the merge command. Nothing happens unless trackComponent returns true.
    * resumeTracking runs in the finally block, so tracking resumes even when the merge throws, and
    * any exception is logged rather than passed to the caller.
    */
   public static void mergeCells(OperationManager rangeOpManager, DocumentModifier modifier, EditorPane htmlPane) {
      if(HtmlAttributes.trackComponent(modifier, (Component)htmlPane)) {
         try {
            EditDocument e = htmlPane.getEditorDocument();
            CaretExtended caret = htmlPane.getEditorCaret();
            if(caret.hasSelection()) {
               Collection mergedTableSize = caret.getSelectedCells();
               // The first cell from the iterator survives and receives the merged content and
               // attributes. The selection must hold at least one cell, or next() throws and the
               // catch below logs it.
               Element selectedCell = (Element)mergedTableSize.iterator().next();
               ArrayList updateOpOffsets = new ArrayList();
               Iterator attributes = mergedTableSize.iterator();

               Element output;
               while(attributes.hasNext()) {
                  output = (Element)attributes.next();
                  // Offsets are recorded now because setOuterHTML below replaces these elements.
                  // The list keeps iteration order, so entry 0 is the survivor's range.
                  updateOpOffsets.add(new int[]{output.getStartOffset(), output.getEndOffset()});
                  if(output != selectedCell) {
                     // Changes lying inside a cell that is about to disappear are accepted first,
                     // because the rewrite drops that cell's element.
                     renderOperationsInRange(e, rangeOpManager, output);
                  }
               }

               // Content and attributes are computed before the table is rewritten, while the old
               // elements still exist.
               String content = getMergedContent(e, mergedTableSize);
               MutableAttributeSet cellAttributes = buildMergedAttributes(mergedTableSize, selectedCell);
               StringBuffer out = new StringBuffer();
               output = ElementUtils.findAncestor(HTML.Tag.TABLE, selectedCell);
               ElementIterator iterator = new ElementIterator(output);
               // Holds the elements whose start has been handled but whose end tag has not. An
               // element is pushed even when no tag was written for it, so its descendants are
               // still recognised.
               Stack openElems = new Stack();

               // Rebuild the table's HTML with the selected cells replaced by a single merged cell
               for(Element elem = iterator.next(); elem != null; elem = iterator.next()) {
                  boolean attributes1;
                  Element e1;
                  // The survivor and each merged-away cell stay on the stack while the iterator
                  // visits their descendants. Walking up from elem's parent shows whether elem
                  // lies inside the cell on top.
                  if(!openElems.isEmpty() && mergedTableSize.contains(openElems.peek())) {
                     e1 = (Element)openElems.peek();
                     Element tag1 = elem.getParentElement();

                     while(tag1 != null && e1 != tag1) {
                        tag1 = tag1.getParentElement();
                     }

                     // Skip anything nested inside a merged-away cell
                     if(tag1 != null) {
                        continue;
                     }
                  }

                  // Before elem is written, every open element that is not elem's parent is
                  // finished. End tags are skipped for selected cells, for implied elements, and
                  // for elements whose children are all merged-away cells, such as a row that was
                  // never opened, because none of these had a start tag written.
                  if(!openElems.isEmpty()) {
                     e1 = (Element)openElems.peek();

                     while(!openElems.isEmpty() && e1 != elem.getParentElement()) {
                        e1 = (Element)openElems.pop();
                        if(!mergedTableSize.contains(e1) && !hasOnlyCollectedChildren(mergedTableSize, selectedCell, e1) && e1.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.IMPLIED) {
                           out.append("</");
                           out.append(e1.getName());
                           out.append(">\n");
                        }

                        if(!openElems.isEmpty()) {
                           e1 = (Element)openElems.peek();
                        }
                     }
                  }

                  AttributeSet atts = elem.getAttributes();
                  HTML.Tag tag = (HTML.Tag)atts.getAttribute(AttributeSet.NameAttribute);
                  // A row is written only if it keeps a child that is not merged away; the
                  // survivor counts as kept. A row with no children is neither written nor pushed.
                  if(tag == HTML.Tag.TR) {
                     attributes1 = false;
                     if(elem.getElementCount() > 0) {
                        if(!hasOnlyCollectedChildren((List)mergedTableSize, selectedCell, elem)) {
                           attributes1 = true;
                        }

                        // Pushed even when skipped, so its cells are closed against it and its own
                        // end tag is held back by the same test.
                        openElems.push(elem);
                        if(attributes1) {
                           appendOpenTag(tag, atts, out);
                        }
                     }
                  } else if(tag == HTML.Tag.CAPTION) {
                     pushAndOpen(out, openElems, elem, atts, tag);
                  } else if(ElementUtils.isTableTag(tag)) {
                     // The survivor is written whole here, with merged attributes, joined content
                     // and end tag. It is still pushed, so the check above skips its old children
                     // and popping it writes no second end tag.
                     if(elem == selectedCell) {
                        pushAndOpen(out, openElems, elem, cellAttributes, tag);
                        out.append(content);
                        out.append("</");
                        out.append(tag);
                        out.append(">\n");
                     } else if(mergedTableSize.contains(elem)) {
                        // A merged-away cell writes nothing; pushing it makes the walk skip
                        // everything inside it.
                        openElems.push(elem);
                     } else {
                        pushAndOpen(out, openElems, elem, atts, tag);
                     }
                  } else if(!tag.isBlock()) {
                     // Inline elements: text runs, comments, implied wrappers pushed without a
                     // tag, and any other inline element copied as its own HTML.
                     if(tag == HTML.Tag.CONTENT) {
                        appendContent(e, out, elem, atts);
                     } else if(tag == HTML.Tag.COMMENT) {
                        // Only a String comment body is written; any other value leaves an empty
                        // comment.
                        Object comment = atts.getAttribute(HTML.Attribute.COMMENT);
                        out.append("<!--");
                        if(comment instanceof String) {
                           out.append(comment);
                        }

                        out.append("-->");
                     } else if(tag == HTML.Tag.IMPLIED) {
                        openElems.push(elem);
                     } else {
                        String text = AttributeCopier.elementHtml(e, elem);
                        out.append(text);
                     }
                  } else {
                     // Any other block element is opened and kept on the stack until the walk
                     // leaves it.
                     openElems.push(elem);
                     if(tag != HTML.Tag.IMPLIED) {
                        appendOpenTag(tag, atts, out);
                     }
                  }
               }

               // Selected cells and rows whose children were all merged away had no tag written
               // by the loop above, so they are dropped before the rest is closed.
               while(!openElems.isEmpty() && (mergedTableSize.contains(openElems.peek()) || hasOnlyCollectedChildren(mergedTableSize, selectedCell, (Element)openElems.peek()))) {
                  openElems.pop();
               }

               closeStack(out, openElems);
               // Replaces the whole table with the rebuilt markup, so the old cell elements are
               // gone from this point on.
               e.setOuterHTML(output, out.toString());
               // The caret goes back to the start of the merged cell.
               htmlPane.setCaretPosition(((int[])updateOpOffsets.get(0))[0]);
               TableSpanOps.mergeRowspans(e, modifier, updateOpOffsets);
               // The recorded ranges are folded into the survivor's range only when no selected
               // cell contains a listed block tag or an empty tag.
               if(!containsBlockElement(mergedTableSize)) {
                  adjustRanges(e, rangeOpManager, updateOpOffsets);
               }
            }
         } catch (Exception ex) {
            logger.error("Failed to merge cells.", ex);
         } finally {
            modifier.resumeTracking();
         }
      }

   }

   /**
    * Walks each selected cell's subtree, including the cell itself, and returns true at the first
    * listed block tag or empty tag. An empty selection returns false.
    */
   private static boolean containsBlockElement(Collection<Element> selCells) {
      for(Element e : selCells) {
         ElementIterator iterator = new ElementIterator(e);

         Element element;
         while((element = iterator.next()) != null) {
            HTML.Tag t = ElementUtils.getTag(element);
            if(ElementUtils.anyOf(HTML.Tag.ADDRESS, HTML.Tag.BLOCKQUOTE, HTML.Tag.DD, HTML.Tag.DIV, HTML.Tag.DL, HTML.Tag.OL, HTML.Tag.P, HTML.Tag.PRE, HTML.Tag.TABLE, HTML.Tag.UL).matches(t) || ElementUtils.isEmptyTag(t)) {
               return true;
            }
         }
      }

      return false;
   }

   private static void pushAndOpen(StringBuffer out, Stack<Element> openElems, Element elem, AttributeSet atts, HTML.Tag tag) {
      openElems.push(elem);
      appendOpenTag(tag, atts, out);
   }

   /**
    * Empty content writes nothing, nor does the newline that closes a paragraph (CR), which a
    * caption would read back as a trailing space. Tag-valued attribute names are the inline
    * elements wrapping this text. They are opened in enumeration order and closed in reverse.
    */
   private static void appendContent(EditDocument e, StringBuffer out, Element elem, AttributeSet atts) throws BadLocationException {
      int start = elem.getStartOffset();
      int end = elem.getEndOffset();
      if(start < end && !atts.isDefined("CR")) {
         Enumeration attrs = atts.getAttributeNames();
         ArrayList tags = new ArrayList();

         Object name;
         while(attrs.hasMoreElements()) {
            name = attrs.nextElement();
            if(name instanceof HTML.Tag) {
               HTML.Tag tag = (HTML.Tag)name;
               out.append('<').append(tag);
               // The tag's value is the inline element's own attribute set, and a copy of it is
               // formatted as the start tag's attributes.
               AttributeSet elementAtt = (AttributeSet)AttributeSetFactory.copyOf((AttributeSet)atts.getAttribute(tag));
               String atNames = AttributeCopier.formatAttributes(elementAtt, (EditorConfig)null);
               out.append(' ').append(atNames).append('>');
               tags.add(tag.toString());
            }
         }

         // The text is escaped for HTML before it goes between the opened and closed inline tags.
         String text = e.getText(start, end - start);
         HtmlText.appendEscaped(text, out);
         closeTags(out, tags);
      }

   }

   /**
    * Writes end tags in reverse order, so tags opened as b then i close as i then b.
    */
   private static void closeTags(StringBuffer out, List<Object> tags) {
      ListIterator i = tags.listIterator(tags.size());

      while(i.hasPrevious()) {
         Object tag = i.previous();
         out.append("</").append(tag).append('>');
      }

   }

   /**
    * Empties the stack, writing an end tag for each element except implied ones, innermost first.
    */
   private static void closeStack(StringBuffer out, Stack<Element> stack) {
      while(!stack.isEmpty()) {
         Element e = (Element)stack.pop();
         if(e.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.IMPLIED) {
            out.append("</");
            out.append(e.getName());
            out.append('>');
         }
      }

   }

   /**
    * Parses the survivor's starting size, or returns null when the cell defines neither the HTML
    * nor the CSS attribute.
    */
   private static SizeValue getSizeValue(Element e, HTML.Attribute html, CSS.Attribute css) {
      Object attr = TableCellOps.getSizeAttribute(e, html, css);
      SizeValue sizeValue = null;
      if(attr != null) {
         sizeValue = SizeValue.of(attr);
      }

      return sizeValue;
   }

   /**
    * Returns true when every child is a selected cell other than the survivor. An element with no
    * children also returns true, and any child that is the survivor or is unselected makes it
    * false.
    */
   private static boolean hasOnlyCollectedChildren(Collection<Element> selectedCells, Element selectedCell, Element elem) {
      for(int i = 0; i < elem.getElementCount(); ++i) {
         Element child = elem.getElement(i);
         if(!selectedCells.contains(child) || child == selectedCell) {
            return false;
         }
      }

      return true;
   }

   /**
    * Writes a start tag with the formatted attributes, followed by a newline. formatAttributes is
    * given a null config.
    */
   private static void appendOpenTag(Object tag, AttributeSet as, StringBuffer sb) {
      sb.append('<');
      sb.append(tag);
      sb.append(AttributeCopier.formatAttributes(as, (EditorConfig)null));
      sb.append(">\n");
   }

   /**
    * Expects at least one offset pair and a DefaultOperationManager. Each merged-away range is
    * removed, and the survivor's range is stretched by the summed lengths minus one each. Example:
    * others at [10,15) and [20,24) give a shift of 4 + 3 = 7. A first pair of [0,5) then adjusts
    * from 4 to 11.
    */
   private static void adjustRanges(EditDocument editDoc, OperationManager opMgr, Collection<int[]> updateOpOffsets) {
      Iterator i = updateOpOffsets.iterator();
      int[] first = (int[])i.next();
      int shift = 0;

      while(i.hasNext()) {
         int[] entry = (int[])i.next();
         int start = entry[0];
         int end = entry[1];
         shift += end - start - 1;
         ((DefaultOperationManager)opMgr).removeRange(editDoc, start, end);
      }

      int firstEnd = first[1] - 1;
      ((DefaultOperationManager)opMgr).adjustRange(editDoc, firstEnd, firstEnd + shift);
   }

   /**
    * Accepts the pending changes of one cell before it is merged away. Only changes whose affected
    * range lies between the cell's start and end offsets are accepted, and one that reaches
    * outside is left alone. Every returned operation is cast to Change.
    */
   private static void renderOperationsInRange(EditDocument editDocument, OperationManager opMgr, Element e) throws BadLocationException {
      Collection ops = opMgr.getOperationsToRenderInRange(e.getStartOffset(), e.getEndOffset());
      Iterator iterator = ops.iterator();

      while(iterator.hasNext()) {
         Operation op = (Operation)iterator.next();
         Change change = (Change)op;
         if(change.getStartAffectedRange() >= e.getStartOffset() && change.getEndAffectedRange() <= e.getEndOffset()) {
            opMgr.accept(change, editDocument);
         }
      }

   }
}
