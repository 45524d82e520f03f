package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.Map;

/**
 * A remove operation that is already applied; applying it to a document does nothing.
 */
final class AlreadyAppliedRemoveOperation extends RemoveOperation
{
	/**
	 * Reports itself as applied and leaves the document unchanged when applied.
	 */
	AlreadyAppliedRemoveOperation(int offset, int length, Map properties) {
		super(offset, length, properties);
	}

	@Override
	public boolean isApplied() {
		return true;
	}

	@Override
	public boolean applyTo(final EditDocument editDocument) {
		// no-op
		return false;
	}

}
