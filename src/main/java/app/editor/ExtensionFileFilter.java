package app.editor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** A file chooser filter that shows folders and the files whose extension the subclass accepts. */
public abstract class ExtensionFileFilter extends FileFilter {

  private final String description;

  protected ExtensionFileFilter(final String description) {
    this.description = description;
  }

  /** Whether files with this extension (the text after the last dot, null when there is none) show. */
  protected abstract boolean acceptsExtension(String extension);

  @Override
  public final boolean accept(final File file) {
    // Folders always show so the user can move through them, whatever the extension test says.
    if (file.isDirectory()) {
      return true;
    }
    final String name = file.getName();
    // "a.tar.gz" gives "gz", "README" gives null, "notes." gives an empty string, and ".profile"
    // gives "profile".
    final int dot = name.lastIndexOf('.');
    return acceptsExtension(dot < 0 ? null : name.substring(dot + 1));
  }

  @Override
  public final String getDescription() {
    return description;
  }
}
