package com.lorvoria.editlive.imageEditor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The names of the image editor's actions, as the config's toolbar items and event 82 name them. */
final class ImageActions {

  /**
   * Unmodifiable, so no caller can change the names every user shares.
   */
  static final List<String> actions = Collections.unmodifiableList(Arrays.asList(
      "rotateCW", "rotateCCW", "flipVertical", "flipHorizontal", "reflect", "dropShadow", "roundedCorners", "crop"));

  private ImageActions() {
  }
}
