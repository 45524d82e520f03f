package com.lorvoria.editlive.view;

import java.util.List;

import javax.swing.text.html.HTML;

/** Selection commands on the editor's text that the plug-ins use. */
public interface EditorActions {
  /**
   * The attribute values list has no element type, so values of any kind may be passed.
   */
  void selectTagAtCursor(HTML.Tag tag, List<?> attributeValues);

  /** The start and end of the tag found between the offsets. */
  int[] findTagAtLocation(HTML.Tag tag, List<?> attributeValues, int searchFrom, int searchTo);

  void selectWordAtCursor();

  void selectLineAtCursor();
}
