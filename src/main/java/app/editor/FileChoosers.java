package app.editor;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The editor's file dialogs. Each purpose ("insert", "save", ...) remembers the folder of its last
 * choice for the rest of the session.
 */
public final class FileChoosers {

  /**
   * This map is static, so every editor in the process shares it. Being a HashMap, it also accepts
   * a null purpose as a key.
   */
  private static final Map<String, File> lastFolders = new HashMap<String, File>();

  private FileChoosers() {
  }

  /**
   * Lets the user pick a file with the filter; "save" asks for a file to write, any other purpose
   * for an existing file to read.
   *
   * @return the chosen file, or null when the user cancelled
   */
  public static File chooseFile(final Component parent, final String title, final FileFilter filter,
      final String purpose) {
    // With no remembered folder this passes null, and the chooser opens at the user's default
    // directory.
    final JFileChooser chooser = new JFileChooser(lastFolders.get(purpose));
    chooser.setDialogTitle(title);
    if (filter != null) {
      chooser.setFileFilter(filter);
    }
    final boolean save = "save".equals(purpose);
    final int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
    // A closed dialog or an error counts as a cancel, just like the Cancel button.
    if (answer != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
      return null;
    }
    final File file = chooser.getSelectedFile();
    // A file with no parent folder stores null, so the next dialog for this purpose opens at the
    // default.
    lastFolders.put(purpose, file.getParentFile());
    return file;
  }
}
