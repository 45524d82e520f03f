package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.Supplier;

import com.lorvoria.editlive.common.EditorContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the actions of an inline toolbar: the names that found no action (null) are dropped, and
 * so are the groups left empty.
 */
public final class ActionFilter {
  private final Settings settings;

  public ActionFilter(final EditorContext context) {
    // Only the context's inset provider is kept; the top limit is read through it each time it is
    // asked.
    this.settings = new Settings(context.insetProvider);
  }

  public List<List<LorvoriaAction>> filter(final List<List<LorvoriaAction>> groups) {
    // Group order and the order within each group are kept.
    final List<List<LorvoriaAction>> result = new ArrayList<List<LorvoriaAction>>(groups.size());
    for (final List<LorvoriaAction> group : groups) {
      final List<LorvoriaAction> kept = new ArrayList<LorvoriaAction>(group.size());
      for (final LorvoriaAction action : group) {
        if (action != null) {
          kept.add(action);
        }
      }
      // A group holding only nulls is dropped, so an input with nothing found yields an empty
      // list.
      if (!kept.isEmpty()) {
        result.add(kept);
      }
    }
    return result;
  }

  public Settings getEditorSettings() {
    return settings;
  }

  /** What an inline toolbar needs to know of the editor. */
  public static final class Settings {
    /** The highest an inline toolbar may go: the bottom of the toolbar laid over the editor. */
    public final Supplier<Integer> inlineToolbarTopLimit;

    Settings(final Supplier<Integer> inlineToolbarTopLimit) {
      this.inlineToolbarTopLimit = inlineToolbarTopLimit;
    }
  }
}
