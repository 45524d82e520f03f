/*
 * Get and set access to a BooleanPair state; EditorPane implements it through its StateStore.
 */
package app.editor;

public interface StateHolder2 {
    void setState(BooleanPair pair);

    BooleanPair getState();

}
