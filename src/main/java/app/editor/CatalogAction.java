package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Collection;

/** One source of the state events the ActionCatalog broadcasts about the pane. */
public interface CatalogAction {
  /** The events that tell the state at the pane's caret or selection. */
  Collection<TextEvent> events(EditorPane pane);

  /** Called after the events of one report have gone out. */
  void finish();
}
