package com.lorvoria.editlive.plugins;

import java.io.File;

/** A plug-in's step on a local image before it is inserted: the file to use, or null to keep it. */
public interface PreProcessor {
  /**
   * A non-null result is inserted in place of the given file.
   */
  File processLocalImage(File image);
}
