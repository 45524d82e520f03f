package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.model.DocumentManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * The header mappings view shared by the td and th annotations: while enabled, header cells and
 * the cells that name their headers (the headers attribute, a list of ids) are marked.
 */
public final class HeaderMappings {
  /**
   * Volatile, so a change made on one thread is seen by painting on another.
   */
  private volatile boolean enabled;
  private volatile DocumentManager documents;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  public void setDocumentManager(final DocumentManager documents) {
    this.documents = documents;
  }

  /** The ids in the cell's headers attribute, in order. */
  public static List<String> headerIds(final Element cell) {
    final List<String> ids = new ArrayList<String>();
    final Object headers = cell.getAttributes().getAttribute("headers");
    if (headers != null) {
      // The input is trimmed first so leading spaces give no empty first token. A blank value
      // still splits to one empty string, which the check below drops.
      for (final String id : headers.toString().trim().split("\\s+")) {
        if (!id.isEmpty()) {
          ids.add(id);
        }
      }
    }
    return ids;
  }

  /** An id no element of the document has yet, from the given stem. */
  String newId(final String stem) {
    // Read once, so the loop sees a single manager.
    final DocumentManager manager = documents;
    int n = 1;
    // With header1 and header2 taken this gives header3. Without a document manager it always
    // gives stem1.
    while (manager != null && manager.idExistsInDocument(stem + n)) {
      n++;
    }
    return stem + n;
  }
}
