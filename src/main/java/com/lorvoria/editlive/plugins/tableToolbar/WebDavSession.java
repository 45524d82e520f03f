package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;

import app.editor.SideEffect;

import javax.swing.text.Element;

/** Shows the table toolbar beside a table; run on the event thread. */
final class WebDavSession extends SideEffect {

  private final InlineToolbar toolbar;
  private final Element table;

  /** @param table the table under the caret; null when there is none */
  WebDavSession(final InlineToolbar toolbar, final Element table) {
    this.toolbar = toolbar;
    this.table = table;
  }

  @Override
  public void runEffect() {
    // The bounds are set before showing, so the toolbar appears beside the table. The table may be
    // null.
    toolbar.updateBounds(table);
    toolbar.showToolbar();
  }
}
