package app.editor;

import java.awt.Cursor;

/** A view that asks for its own mouse pointer while the pointer is over it. */
public interface CursorProvider {

  Cursor getCursorForView();
}
