package app.editor;

import javax.swing.ImageIcon;

/** The product's icon, shown on its windows and in the About dialog. */
public final class ProductIcons {
  private ProductIcons() {
  }

  public static ImageIcon getProductIcon() {
    // The small logo serves as the product icon.
    return EditorIcons.getSmallLogo();
  }
}
