package app.editor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** A popup menu listener that does nothing, for subclasses that handle only some events. */
public abstract class PopupMenuAdapter implements PopupMenuListener {
  /**
   * Empty bodies, so a subclass overrides only the events it handles.
   */
  @Override
  public void popupMenuWillBecomeVisible(final PopupMenuEvent event) {
  }

  @Override
  public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
  }

  @Override
  public void popupMenuCanceled(final PopupMenuEvent event) {
  }
}
