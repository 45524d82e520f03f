package com.lorvoria.cache;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Makes an AWT image of cached image data (GIF, JPEG or PNG); it loads as it is drawn. */
public final class ImageConverter extends ContentConverter<Image> {

  @Override
  protected Image convert(final File file) throws IOException {
    // Only the bytes are read here; the toolkit decodes later, so bad image data raises no error
    // here.
    return Toolkit.getDefaultToolkit().createImage(Files.readAllBytes(file.toPath()));
  }
}
