package app.editor;

/** What the clipboard of the machine the editor runs on offers, and how it is best read. */
public final class EditorFeatures {

  private EditorFeatures() {
  }

  /**
   * On a Mac a copied picture comes with its file name as text, so the image is taken before
   * plain text.
   */
  public static boolean prefersImages(final Editor editor) {
    // Decided by the operating system alone, whatever the Java version.
    return Platform.isMac(editor);
  }

  /**
   * From Java 7 on, HTML on the clipboard comes as the whole document, the fragment or the
   * selection (the flavour's "document" parameter).
   */
  public static boolean supportsSelectionVariants(final Editor editor) {
    // Goes by the Java version read into the Editor, not by the clipboard contents.
    return Platform.isJava7OrAbove(editor);
  }
}
