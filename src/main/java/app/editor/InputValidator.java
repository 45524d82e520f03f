package app.editor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** The file filter of the local image chooser: folders and files with an image extension. */
public final class InputValidator extends FileFilter {

  @Override
  public boolean accept(final File file) {
    final String name = file.getName();
    // Folders always pass so the chooser can navigate. A name without a dot is checked whole as an
    // extension.
    return file.isDirectory() || ImageUtils.isImageExtension(name.substring(name.lastIndexOf('.') + 1));
  }

  @Override
  public String getDescription() {
    return Messages.getMessage(1774);
  }
}
