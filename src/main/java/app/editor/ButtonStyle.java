/*
 * Two named button styles, Boxed and Bare, with no data attached.
 */
package app.editor;

public enum ButtonStyle {
      Boxed, Bare 
}
