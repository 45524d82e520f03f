/*
 * Static entry points for table editing in the editor pane. Most methods only forward their
 * arguments, either to one shared helper built at class load or to static TableUtils methods. A
 * few do their own work: Tab and Shift+Tab move between cells, selected cells are emptied before
 * typing, a trailing operation is removed, and integer attributes are read with a default of 1.
 * The create...Task factories wrap four of the forwarding calls in SideEffect objects, so each
 * call runs only when its runEffect is invoked.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.operation.DefaultOperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class HtmlAttributes {
	/**
	 * One helper instance, built once by the factory, is shared by every caller; instance methods
	 * go through it, while static TableUtils methods are called directly.
	 */
	private static final TableUtils helper = TableUtilsFactory.create();

	public static void applyTableProperties(EditorContext context,
			EditorPane editorPane, Map<Object, Object> newAttrs) {
		helper.insertTable(context, editorPane, newAttrs);
	}

	public static void applyToCellsInContainer(DocumentModifier modifier,
			Collection<Element> cells, Container container) {
		helper.applyToSelectedCells(modifier, cells, container);
	}

	public static boolean isSpanning(Collection<Element> candidate) {
		return TableUtils.areAllElementsMatched(candidate);
	}

	public static void applyToPane(JTextPane textPane,
			HTMLDocument htmlDocument, DocumentModifier doc) {
		TableUtils.updateTableStyle(textPane, htmlDocument, doc);
	}

	public static void applyToEditor(DocumentModifier doc, EditorPane e) {
		TableUtils.normalizeTable(doc, e);
	}

	public static void applyOperation(OperationManager operationManager,
			EditorPane editorPane, EditDocument document,
			int start, int finish) {
		helper.insertRows(operationManager, editorPane, document, start, finish);
	}

	public static void applyRange(DocumentModifier ed,
			EditorPane editorPane, int start, int end) {
		helper.removeRange(ed, editorPane, start, end);
	}

	/**
	 * Tracking is paused only when OperationRunner.run lets an untracked edit go on. The result is true
	 * exactly when this call paused it.
	 */
	public static boolean trackComponent(DocumentModifier d, Component doc) {
		boolean b = OperationRunner.run(doc, d
				.getOperationManager(), 1594);
		if (b) {
			d.pauseTracking();
		}
		return b;
	}

	/**
	 * Reads colspan through the helper's getIntAttribute, not through this class's public
	 * getIntAttribute, so the two can differ on missing or odd values.
	 */
	public static int getColspan(Element e) {
		return helper.getIntAttribute(e, HTML.Attribute.COLSPAN);
	}

	public static int getRowspan(Element e) {
		return helper.getIntAttribute(e, HTML.Attribute.ROWSPAN);
	}

	public static boolean isInTable(EditorPane editorPane) {
		return TableUtils.isTableSelection(editorPane);
	}

	public static boolean isTableAt(HTMLDocument doc, int offset) {
		return TableUtils.isInTableAt(doc, offset);
	}

	/**
	 * TableAutofit passes an empty list as cells and reads the collected cells from it afterwards.
	 */
	public static void spanCells(Collection<Element> cells, Element topLeftCell, Element bottomRightCell) {
		TableUtils.replaceCellElement(cells, topLeftCell, bottomRightCell);
	}

	public static void addCell(Collection<Element> cells, Element insertAfter) {
		helper.removeCellsFrom(cells, insertAfter);
	}

	public static boolean hasRowspanCells(Collection<Element> cells) {
		return helper.isFullRowSelection(cells);
	}

	public static boolean hasColspanCells(Collection<Element> cells) {
		return helper.isSelectionRectangular(cells);
	}

	public static Element findCell(Element io) {
		return TableUtils.findTableAncestor(io);
	}

	public static void handleTabNavigation(EditorEventSource eventSource,
			KeyEvent ke) {
		// The cast assumes the key event came from an EditorPane; any other source throws
		// ClassCastException.
		EditorPane pane = (EditorPane) ke.getSource();
		EditDocument ed = pane.getEditorDocument();

		// Both directions start from the enclosing cell of the paragraph at the caret.
		Element paragraph = ElementUtils.getEnclosingCell(ed.getParagraphElement(pane
				.getCaretPosition()));
		CaretExtended caret = pane.getEditorCaret();
		if (ke.isShiftDown()) {
			int paragraphStart = paragraph.getStartOffset();
			// At offset 0 there is no earlier paragraph, so Shift+Tab does nothing.
			if (paragraphStart > 0) {
				Element e = ed.getParagraphElement(paragraphStart - 1);
				// If the paragraph just before is not a grid cell, the code steps back exactly one
				// more paragraph, and no further.
				if (!TableGrid.isGridCell(e)) {
					e = ed.getParagraphElement(e.getStartOffset() - 1);
				}
				Element body = ElementUtils.findAncestor(HTML.Tag.BODY, e);
				if (body != null) {
					// An implied paragraph is swapped for its parent, so the whole parent element
					// gets selected.
					if (ElementUtils.getTag(e) == HTML.Tag.IMPLIED) {
						e = e.getParentElement();
					}
					caret.setDot(e.getStartOffset(), Position.Bias.Forward);
					// setDot sets the anchor at the element's start, then the selection runs to
					// one before its end offset.
					pane.setSelectionEnd(e.getEndOffset() - 1);
				}
			}
		} else {
			// This is the paragraph that starts where the current cell ends, the first one after
			// it.
			Element next = ed.getParagraphElement(paragraph.getEndOffset());
			if (!TableGrid.isGridCell(next)) {
				next = ed.getParagraphElement(next.getEndOffset());
			}

			Element table1 = ElementUtils.findAncestor(HTML.Tag.TABLE, next);
			Element table2 = ElementUtils.findAncestor(HTML.Tag.TABLE, paragraph);
			Element nextCell = ElementUtils.getEnclosingCell(next);

			// The caret moves into the next cell only if one exists, it is a different cell, it
			// ends inside the current table, and both lie in the same table.
			if (nextCell != null
					&& nextCell != paragraph
					&& nextCell.getEndOffset() <= table2.getEndOffset()
					&& table1 == table2) {
				caret.setDot(nextCell.getStartOffset(), Position.Bias.Forward);
				pane.setSelectionEnd(nextCell.getEndOffset() - 1);
			} else {
				// In every other case the cell's end offset is read before event 51 is broadcast,
				// and the caret is then placed there.
				int offset = paragraph.getEndOffset();
				eventSource.broadcastSimpleEvent(51);
				caret.setDot(offset, Position.Bias.Forward);
			}
		}
	}

	/**
	 * Before typing replaces a cell selection: empties each selected cell, keeping the cell and its
	 * last position, and puts the caret in the first cell, so the typed text fills that cell.
	 */
	public static void ensureDefaults(EditorPane editorPane, EditDocument document, DocumentModifier modifier) {
		CaretExtended caret = editorPane.getEditorCaret();
		if (!caret.isTableSelection()) {
			return;
		}
		java.util.List<Element> cells = caret.getSelectedCells();
		try {
			// the last cell first, so the cells before it keep their offsets
			for (int i = cells.size() - 1; i >= 0; i--) {
				Element cell = cells.get(i);
				// A cell whose end is only one past its start is already empty, so it is skipped
				// and nothing is removed.
				if (cell.getEndOffset() - 1 > cell.getStartOffset()) {
					modifier.remove(cell.getStartOffset(), cell.getEndOffset() - 1);
				}
			}
		} catch (javax.swing.text.BadLocationException e) {
			// The checked BadLocationException is rethrown unchecked, so callers need no throws
			// clause.
			throw new IllegalStateException(e);
		}
		// Offsets are read after the removals, and Math.min keeps the caret at or below the
		// document length.
		editorPane.setCaretPosition(Math.min(cells.get(0).getStartOffset(), document.getLength()));
	}

	public static void removeTrailingOperation(OperationManager operationManager, EditDocument editDocument, int start, int endOffset) {
		// The operation searched for spans from start over the text beyond endOffset: with length
		// 120 and endOffset 100, it is start to start + 20.
		int offset = editDocument.getLength() - endOffset;
		// The manager must be a DefaultOperationManager; any other implementation throws
		// ClassCastException.
		operationManager.removeOperation(((DefaultOperationManager) operationManager).findOperation(editDocument, start,
				start + offset));
	}

	public static Map<Object, Object> captureState(EditorPane editorPane,
			HTMLDocument document) {
		return TableUtils.getTableProperties(editorPane, document);
	}

	public static void restoreState(EditorPane editorPane,
			EditDocument document, Map<Object, Object> newAttrs,
			DocumentModifier modifier) {
		TableUtils.setTableProperties(editorPane, document, newAttrs,
				modifier);

	}

	public static void restoreElementState(Element element,
			Map<Object, Object> attributes, DocumentModifier documentModifier) {
		TableUtils.applyElementAttributes(element, attributes,
				documentModifier);
	}

	public static int getIntAttribute(Element tableCell, Object attribute) {
		return parseIntAttribute(tableCell.getAttributes(), attribute);
	}

	/**
	 * Returns 1 when the attribute is undefined or does not parse. For example, "3" gives 3, while
	 * "abc" or " 2" gives 1, because Integer.parseInt does not trim spaces.
	 */
	private static int parseIntAttribute(AttributeSet attr, Object attribute) {
		int ret = 1;
		if (attr.isDefined(attribute)) {
			try {
				ret = Integer.parseInt(attr.getAttribute(attribute).toString());
			} catch (NumberFormatException e) {
				// keep the default of 1
			}
		}
		return ret;
	}

	public static void applyToCollection(DocumentModifier modifier,
			Collection<Element> selectedRows, EditorPane editorPane) {
		helper.deleteRows(modifier, selectedRows, editorPane);
	}

	public static void applyWithManager(OperationManager operation,
			DocumentModifier documentModifier, EditorPane editorPane) {
		helper.performOperation(operation, documentModifier, editorPane);
	}

	public static void applyAutofit(EditorPane editorPane,
			DocumentModifier modifier) {
		helper.performEdit(editorPane, modifier);
	}

	public static void applyToElement(DocumentModifier documentModifier,
			Element currentTable) {
		TableUtils.removeTable(documentModifier, currentTable);
	}

	public static SideEffect createApplyTask(
			final OperationDocumentModifier documentModifier,
			final EditorPane editorPane) {
		// The anonymous SideEffect keeps the final arguments, and the edit happens only when
		// runEffect is called, against the document as it stands then.
		return new SideEffect() {
			@Override
			public void runEffect() {
				applyToEditor(documentModifier, editorPane);
			}
		};
	}

	public static SideEffect createPaneTask(final EditorPane textPane,
			final EditDocument htmlDocument,
			final OperationDocumentModifier modifier) {
		return new SideEffect() {
			@Override
			public void runEffect() {
				// The cast to HTMLDocument is checked only when runEffect runs, not when the task
				// is created.
				applyToPane(textPane, (HTMLDocument) htmlDocument, modifier);
			}
		};
	}

	public static SideEffect createContainerTask(
			final Collection<Element> cellsByRowCol,
			final DocumentModifier modifier, final Container container) {
		return new SideEffect() {
			@Override
			public void runEffect() {
				applyToCellsInContainer(modifier, cellsByRowCol, container);
			}
		};
	}

	public static SideEffect createCollectionTask(
			final Collection<Element> selectedRows,
			final OperationDocumentModifier modifier,
			final EditorPane editorPane) {
		return new SideEffect() {
			@Override
			public void runEffect() {
				applyToCollection(modifier, selectedRows, editorPane);
			}
		};
	}
}
