/*
 * Performs document edits as operation objects applied through an operation manager instead of
 * editing the document directly. Each edit method builds a Change and passes it to applyOperation,
 * which may clear the pending element and then calls executeOperation. executeOperation skips all
 * work when the document is not editable. Otherwise it applies the change through the manager cast
 * to ChangeApplier, adds it to an open batch and, while tracking is set, removes it from the
 * manager again. The text pane must be set with setTextPane before any edit, because every edit
 * reads the document from it. pendingElement remembers the empty paragraph made by insertParagraph
 * until another edit or removal clears it.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EditorInfo;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.operation.BatchOperation;
import com.lorvoria.editlive.java2.editor.operation.Change;
import com.lorvoria.editlive.java2.editor.operation.ChangeApplier;
import com.lorvoria.editlive.java2.editor.operation.CompositeOperation;
import com.lorvoria.editlive.java2.editor.operation.ElementPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.HtmlInsertion;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.editlive.java2.editor.operation.SetListTypeOperation;
import com.lorvoria.editlive.java2.editor.operation.SuspendedInsertion;
import com.lorvoria.editlive.java2.editor.operation.TextInsertion;
import com.lorvoria.editlive.java2.editor.operation.TextOperation;
import com.lorvoria.editlive.java2.editor.operation.TrackedOperation;

import app.editor.AttributeFilter;
import app.editor.AttributeSetFactory;
import app.editor.LoadMonitor;
import app.editor.MediaElements;
import app.editor.NoOpSpellChecker;
import app.editor.SpellCheckService;
import app.editor.SpellCheckSuspender;
import app.editor.ThrowingRunnable;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class OperationDocumentModifier extends EditorModifier {
	private static final Log log = LogFactory.getLog(OperationDocumentModifier.class);

	private final OperationManager operationManager;

	/**
	 * Left null by the constructor and set afterwards; it is the source of the document, the
	 * selection and the input attributes.
	 */
	private JTextPane textPane;
	private final EditorInfo editorContext;
	private final EditorConfig config;
	/**
	 * Starts as the no-op checker until setTrackingState replaces it; only insertHtml reads it, to
	 * get a suspender.
	 */
	private SpellCheckService tracker = NoOpSpellChecker.INSTANCE;
	/**
	 * Non-null only between startElementPropertiesTransaction and endElementPropertiesTransaction;
	 * it collects each change applied in between.
	 */
	private List<Operation> pendingOperations;
	/**
	 * While true, each executed change is removed from the operation manager right after it is
	 * applied. The flag is set both by transactions and by pauseTracking.
	 */
	private boolean tracking;
	/**
	 * Package-visible, so code in this package can read or clear it directly as well as through
	 * the methods here.
	 */
	Element pendingElement;
	private final LoadMonitor htmlSettings;
	/**
	 * When true, getPendingElement always returns null; the stored element itself is kept.
	 */
	private boolean suppressed;

	public OperationDocumentModifier(OperationManager operationManager, EditorInfo editorContext, EditorConfig config, LoadMonitor htmlSettings) {
		this.operationManager = operationManager;
		this.editorContext = editorContext;
		this.config = config;
		this.htmlSettings = htmlSettings;
	}

	public final void setTextPane(JTextPane textPane) {
		this.textPane =  textPane;
	}

	final void setTrackingState(SpellCheckService tracker) {
		this.tracker = tracker;
	}

	@Override
	public void insertHtml(final int offset, final String html) throws BadLocationException {
		final SpellCheckSuspender suspender = tracker.getSuspender();
		final int documentLength = this.getDocument().getLength();
		final Change change = documentLength >= offset ?
				new HtmlInsertion(textPane, offset, html, editorContext, config, htmlSettings) :
				new SuspendedInsertion(suspender, html);
		applyOperation(change);
	}

	@Override
	public void insertHtml(int offset, String html, HTML.Tag adjacentTag, Element pathEnd) throws BadLocationException {
		applyOperation(new HtmlInsertion(offset, html, adjacentTag, pathEnd, editorContext, config, htmlSettings));
	}

	/**
	 * The paragraph is looked up and stored after insertHtml returns, because applyOperation
	 * inside it clears pendingElement unless it lies under an embed. Both steps run as one atomic
	 * document action.
	 */
	public final void insertParagraph(final int offset, final Element pathEnd) throws BadLocationException {
		getDocument().runAtomic(new ThrowingRunnable<BadLocationException>() {
			@Override
			public final void run() throws BadLocationException {
				insertHtml(offset, "<p>&#160;</p>", HTML.Tag.P, pathEnd);
				final Element paragraphElement = ElementUtils.findParagraphAt(pathEnd, offset);
				pendingElement = paragraphElement;
			}
		});
	}

	/**
	 * Returns the element only while its range is exactly one character long, for example start 20
	 * and end 21; any longer range, a null element or the suppressed flag gives null.
	 */
	public final Element getPendingElement() {
		if (!suppressed && pendingElement != null && (pendingElement.getStartOffset() + 1 == pendingElement.getEndOffset())) {
			return pendingElement;
		}
		return null;
	}

	public final void setSuppressed(boolean s) {
		suppressed = s;
	}

	@Override
	public void insertString(int offset, final AttributeSet attributes, final String text) throws BadLocationException {
		applyOperation(TextOperation.create(offset, attributes, text));
	}

    @Override
    public boolean remove(final int startOffset, final int endOffset) throws BadLocationException {
        if(canEdit()) {
            final AttributeSet[] deletedAttributeSet = new AttributeSet[1];

            boolean entireContentsSelected = false;
            final EditDocument doc = (EditDocument) textPane.getDocument();
            final Element paragraph = ElementUtils.findParagraph(doc);
            // The whole content counts as selected when the selection is non-empty and runs from
            // the paragraph's start to one before its end. For example, paragraph 0..12 with
            // selection 0..11 qualifies, while 0..12 does not.
            if (paragraph != null) {
                final int selectionStart = textPane.getSelectionStart();
                final int selectionEnd = textPane.getSelectionEnd();
                final boolean hasSelection = selectionStart == selectionEnd ? false : true;
                final boolean beginningSelected =
                        paragraph.getStartOffset() == selectionStart;
                final boolean endSelected =
                        (paragraph.getEndOffset() - 1) == selectionEnd;
                entireContentsSelected = hasSelection && beginningSelected && endSelected;
            }

            // document length before the removal
            final int beforeLength = doc.getLength();

            // The input attributes are copied before the removal so they can be put back
            // afterwards in the partial-removal case.
            deletedAttributeSet[0] = textPane.getInputAttributes().copyAttributes();

            applyOperation(new RemoveOperation(startOffset, endOffset, this.editorContext.getCustomInfo().getCustomTags()));

            // After the whole content is removed, the first child of the paragraph at startOffset
            // keeps only its name attribute. Its parent loses every attribute except name and run
            // direction.
            if (entireContentsSelected)
            {
                final Element element = doc.getParagraphElement(startOffset).getElement(0);
                final MutableAttributeSet atts = AttributeSetFactory.createEmpty();
                atts.addAttribute(StyleConstants.NameAttribute, element.getAttributes().getAttribute(StyleConstants.NameAttribute));
                doc.setElementAttributes(element, atts, Collections.<Object>emptyList());

                // Name and run direction are taken out of this copy, so they are the only
                // attributes left off the removal list and therefore kept on the parent.
                final MutableAttributeSet parentAtts = AttributeSetFactory.copyOf(element.getParentElement().getAttributes());
                parentAtts.removeAttribute(StyleConstants.NameAttribute);
                parentAtts.removeAttribute(TextAttribute.RUN_DIRECTION);

                // every other attribute of the parent is removed
                final List<Object> removeThese = new ArrayList<Object>();
                final Enumeration<?> attributeNames = parentAtts.getAttributeNames();
                while (attributeNames.hasMoreElements()) {
                    removeThese.add(attributeNames.nextElement());
                }

                doc.setElementAttributes(element.getParentElement(), AttributeSetFactory.createEmpty(), removeThese);
                // This branch requires the context to be an EditorContext, or the cast fails; the
                // pane then reinstalls its kit and refreshes its status.
                final EditorPane pane = ((EditorContext) editorContext).getEditorPane();
                pane.installKit();
                pane.updateStatus();
            }
            else
            {
                AttributeFilter.restoreInputAttributes(textPane, deletedAttributeSet[0]);
            }


            // Comparing lengths reports whether the removal changed anything, since
            // executeOperation may skip the change without an error.
            return beforeLength != doc.getLength();
        }
        return false;
    }

    /**
     * A null document counts as editable, but textPane must still be non-null to reach this check.
     */
    private boolean canEdit() {
        final EditDocument document = getDocument();
        return document == null || document.isEditable();
    }

	@Override
	public void remove(Element leaf) throws BadLocationException {
		applyOperation(new TrackedOperation(leaf, editorContext.getCustomInfo().getCustomTags()));
	}

	@Override
	public void startElementPropertiesTransaction() {
		tracking = true;
		pendingOperations = new ArrayList<Operation>();
	}

	@Override
	public void endElementPropertiesTransaction() {
		// With no collected changes nothing is applied, and the list is reset to null.
		tracking = false;
		if (pendingOperations == null || pendingOperations.isEmpty()) {
			pendingOperations = null;
			return;
		}
		try {
			final BatchOperation batchOperation = new BatchOperation(pendingOperations);
			// The list is cleared before the batch runs, so the batch is not added to its own
			// contents. tracking is already false, so the batch stays in the manager as the one
			// change kept for the transaction.
			pendingOperations = null;
			applyOperation(batchOperation);
		} catch (BadLocationException ble) {
			log.error("Failed to set element attributes. Perhaps the element is from a different document?");
		}
	}

	@Override
	public void setElementAttributes(Element element, AttributeSet attributeSet, Collection<?> attributes) {
		// Nothing is applied when there is nothing to add and nothing to remove.
		if (attributeSet.getAttributeCount() > 0 || !attributes.isEmpty()) {
			try {
				applyOperation(new ElementPropertiesOperation(element, attributeSet, attributes));
			} catch (BadLocationException ble) {
				log.error("Failed to set element attributes. Perhaps the element is from a different document?");
			}
		}
	}

	@Override
	public void adjustCharacterAttributes(int startOffset, int endOffset, AttributeSet attributes, Collection<?> attributesToRemove) throws BadLocationException  {
		applyOperation(new CompositeOperation(startOffset, endOffset, attributes, attributesToRemove));
	}

	@Override
	public void adjustCharacterAttributesForElementSelection(Collection<Element> elements, AttributeSet attributes, Collection<?> attributesToRemove) throws BadLocationException  {
		// Each element gets its own operation and its own full range; an empty collection applies
		// nothing.
		for (Element element : elements) {
			adjustCharacterAttributes(element.getStartOffset(), element.getEndOffset(), attributes, attributesToRemove);
		}
	}

	@Override
	public void setListType(int startOffset, int endOffset, int type, HTML.Tag adjacentTag, String styleClass, String metaData) throws BadLocationException {
		applyOperation(new SetListTypeOperation(startOffset, endOffset, type, adjacentTag, styleClass, metaData));
	}


	@Override
	public void changeListItemIndent(int offset, int listIndex, int newIndex, int type, HTML.Tag adjacentTag) throws BadLocationException {
		applyOperation(new TextInsertion(offset, listIndex, newIndex, type, adjacentTag));
	}

	/**
	 * This calls executeOperation directly, so the embed rule is bypassed; pendingElement is
	 * cleared only when it is the element removed.
	 */
	public final void removeElement(final Element element) throws BadLocationException {
		getDocument().runAtomic(new ThrowingRunnable<BadLocationException>() {
			@Override
			public final void run() throws BadLocationException {
				final TrackedOperation e = new TrackedOperation(element, editorContext.getCustomInfo().getCustomTags());
				executeOperation(e);
				if (pendingElement == element) pendingElement = null;
			}
		});
	}


	/**
	 * Clears the {@link #pendingElement} unless it has an embed ancestor, then executes the change.
	 *
	 * @param mysteryChange the change to execute
	 * @throws BadLocationException if the operation is invalid
	 */
	private void applyOperation(Change mysteryChange) throws BadLocationException {
		if (!MediaElements.hasEmbedAncestor(pendingElement)) {
			pendingElement = null;
		}
		executeOperation(mysteryChange);
	}

	/**
	 * When the document is not editable the change is neither applied nor recorded, and no
	 * exception is thrown.
	 */
	private void executeOperation(final Change change) throws BadLocationException {
		if (!canEdit()) {
			return;
		}
		final EditDocument document = getDocument();
		((ChangeApplier)operationManager).apply(document, change);

		// Collection and removal happen only after apply returns, so a change whose apply throws
		// is never added to a batch.
		if (pendingOperations != null) {
			pendingOperations.add(change);
		}
		if (tracking) {
			operationManager.removeOperation(change);
		}
	}


	public final void clearPendingElement() {
		pendingElement = null;
	}

	@SuppressWarnings("cast")
	private EditDocument getDocument() {
		return (EditDocument)textPane.getDocument();
	}

	@Override
	public void pauseTracking() {
		tracking = true;
	}

	@Override
	public void resumeTracking() {
		tracking = false;
	}

	@Override
	public OperationManager getOperationManager() {
		return operationManager;
	}

	@Override
	public void setOverrideContentEditable(boolean overrideContentEditable) {
		if(overrideContentEditable) {
			getDocument().setOverrideEditable(overrideContentEditable);
		} else {
			int start = textPane.getSelectionStart();
            int end = textPane.getSelectionEnd();
			final EditDocument document = getDocument();
			boolean contenttEditable = document.isEditableRange(start, end);
            document.setOverrideEditable(contenttEditable);
		}
	}

	@Override
	public String excludeRemovedWords(int position, String input) {
		// Delegates entirely to the operation manager, passing the position and input unchanged.
		return operationManager.excludeRemovedWords(position, input);
	}

    public final boolean isTracking() {
        return tracking;
    }
}
