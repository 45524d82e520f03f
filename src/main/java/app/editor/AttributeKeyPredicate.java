/*
 * Decides for each attribute key whether AttributeKeyFilter keeps its entry.
 */
package app.editor;

public interface AttributeKeyPredicate {
	boolean test(Object key);
}
