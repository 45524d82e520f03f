package com.lorvoria.editlive.common;

import java.util.Map;

/** What the edit operations read about an editor: its custom tag placeholders. */
public interface EditorInfo {
  /** The holder of the custom tags; an editor is its own holder. */
  default EditorInfo getCustomInfo() {
    // An editor answers for itself; an implementation may return another holder instead.
    return this;
  }

  /** Placeholder (or element id) to custom tag text; the map is live and shared. */
  Map<String, String> getCustomTags();
}
