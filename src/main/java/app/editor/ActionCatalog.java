package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The state reporters of an editor. Attached to a pane, it broadcasts the events of every catalog
 * action about that pane, in list order, and again each time the caret moves (event 207), so
 * toolbar buttons, menu items and enabled filters follow the caret.
 */
public final class ActionCatalog implements EventListener {
  private final EditorEventSource source;
  private final List<CatalogAction> actions;
  /**
   * Read once into a local in report, so one report covers a single pane even if attach runs
   * meanwhile.
   */
  private volatile EditorPane pane;

  private ActionCatalog(final EditorEventSource source, final List<CatalogAction> actions) {
    this.source = source;
    // A copy, so later changes to the caller's list do not change what is reported.
    this.actions = new ArrayList<CatalogAction>(actions);
  }

  public static ActionCatalog create(final EditorEventSource source, final List<CatalogAction> actions) {
    final ActionCatalog catalog = new ActionCatalog(source, actions);
    // Registered at creation, so caret moves trigger reports once a pane is attached.
    source.addListener(catalog);
    return catalog;
  }

  /** Reports about this pane from now on, starting at once. */
  public void attach(final EditorPane pane) {
    this.pane = pane;
    report();
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    if (event.getActionCommand() == 207) {
      report();
    }
  }

  /** Broadcasts the state events of each action about the attached pane, if there is one. */
  public void report() {
    final EditorPane target = pane;
    if (target == null) {
      return;
    }
    for (final CatalogAction action : actions) {
      for (final TextEvent event : action.events(target)) {
        source.broadcastEvent(event);
      }
      // Called after all of that action's events have gone out.
      action.finish();
    }
  }
}
