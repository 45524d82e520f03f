package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Every edit of the editor's document goes through a modifier, so that it can be tracked and undone.
 */
public abstract class DocumentModifier {

	/**
	 * Offsets count characters of the document; an offset outside it raises BadLocationException.
	 */
	public abstract void insertHtml(int offset, String html) throws BadLocationException;

	/**
	 * Inserts html, whose first tag is adjacentTag, at offset as content of pathEnd.
	 */
	public abstract void insertHtml(int offset, String html, HTML.Tag adjacentTag, Element pathEnd) throws BadLocationException;

	/**
	 * The text takes the given attributes from offset on.
	 */
	public abstract void insertString(int offset, AttributeSet attributes, String text) throws BadLocationException;

	/**
	 * Removes the text from startOffset to endOffset; true when the document got shorter.
	 */
	public abstract boolean remove(int startOffset, int endOffset) throws BadLocationException;

	public abstract void remove(Element element) throws BadLocationException;

	/**
	 * Paired with endElementPropertiesTransaction, around attribute changes to elements that
	 * belong together.
	 */
	public abstract void startElementPropertiesTransaction();

	public abstract void endElementPropertiesTransaction();

	public abstract void setElementAttributes(Element element, AttributeSet attributes, Collection<?> attributesToRemove);

	/**
	 * The range runs from startOffset to endOffset; attributesToRemove holds the attributes
	 * dropped there.
	 */
	public abstract void adjustCharacterAttributes(int startOffset, int endOffset, AttributeSet attributes, Collection<?> attributesToRemove) throws BadLocationException;

	public abstract void adjustCharacterAttributesForElementSelection(Collection<Element> elements, AttributeSet attributes, Collection<?> attributesToRemove) throws BadLocationException;

	public abstract void setListType(int startOffset, int endOffset, int level, HTML.Tag listTag, String listStyleType, String startValue) throws BadLocationException;

	public abstract void changeListItemIndent(int startOffset, int endOffset, int level, int delta, HTML.Tag listTag) throws BadLocationException;

	/**
	 * Paired with resumeTracking.
	 */
	public abstract void pauseTracking();

	public abstract void resumeTracking();

	public abstract OperationManager getOperationManager();

	public abstract void setOverrideContentEditable(boolean overrideContentEditable);

	/**
	 * Drops from input, the text found at position, the characters of tracked removals.
	 */
	public abstract String excludeRemovedWords(int position, String input);
}
