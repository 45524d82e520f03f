/*
 * Renders one cell at a time for both lists and tables, reusing this single label: the table path
 * calls the list path with no list and then applies the table's colours. Text comes from a
 * FileEntry's name or from the value's string form. Icons come from UIManager. In tree mode each
 * entry is indented by its depth times the icon width, and every row gets a computer or directory
 * icon.
 */
package app.editor;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for tables and lists.
 */
public final class FileListCellRenderer extends LabelBase implements
  ListCellRenderer, TableCellRenderer {

  /**
   * Border captured once at construction and restored for each non-indented cell, since indented
   * cells replace the component's border.
   */
  private Border border;
  private final boolean treeMode;

  /**
   * Constructor setting tree mode.
   *
   * @param treeMode true if in tree mode.
   */
  public FileListCellRenderer(final boolean treeMode) {
    this.treeMode = treeMode;
    setOpaque(true);
    border = getBorder();
    if (border == null) {
      border = new EmptyBorder(getInsets());
    }
  }

  /**
   * {@inheritDoc}
   */
  public Component getListCellRendererComponent(final JList list,
                                                final Object value,
                                                final int index,
                                                final boolean isSelected,
                                                final boolean isFocused) {
    Object val;
    // For a null value with a non-empty model, the first element stands in, so text and icon still
    // show; the value itself stays null.
    if (value == null && list != null && list.getModel().getSize() > 0) {
      val = list.getModel().getElementAt(0);
    }
    else {
      val = value;
    }
    // Blank text and icon only when there is neither a value nor any model element; a null value
    // with no list always lands here.
    if (value != null || (list != null && list.getModel().getSize() > 0)) {
      String text = String.valueOf(val);
      if (val instanceof FileEntry) {
        text = ((FileEntry)val).getName();
      }
      Icon icon = UIManager.getIcon("FileView.fileIcon");
      if (treeMode) {
        // Depth 0 or the first row gets the computer icon, and every other row gets the directory
        // icon, so tree mode never shows the file icon.
        if ((val instanceof FileEntry && ((FileEntry)val)
          .getDepth() == 0) || index == 0) {
          icon = UIManager.getIcon("FileView.computerIcon");
        }
        else {
          icon = UIManager.getIcon("FileView.directoryIcon");
        }
      }
      else if (text.charAt(text.length() - 1) == '/') {
        // A folder! Set an icon and chop off the slash.
        text = text.substring(0, text.length() - 1);
        icon = UIManager.getIcon("FileView.directoryIcon");
      }
      setText(text);
      // A null icon from UIManager leaves the icon set by the previously rendered cell in place.
      if (icon != null) {
        setIcon(icon);
      }
    }
    else {
      setText("");
      setIcon(null);
    }
    if (list != null) {
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setEnabled(list.isEnabled());
      setFont(list.getFont());
    }
    // Index -1 skips the indent. Example: depth 2 with a 16-pixel icon gives a left inset of 32;
    // the fallback width of 16 applies only when no icon has been set.
    if (treeMode && val instanceof FileEntry && index >= 0) {
      int depth = 16;
      if (getIcon() != null) {
        depth = getIcon().getIconWidth();
      }
      // Insets are read from the saved border, not the current one, so indents don't add up across
      // renders.
      final Insets insets = border.getBorderInsets(this);
      setBorder(new EmptyBorder(insets.top, ((FileEntry)val).getDepth()
        * depth, insets.bottom, insets.right));
    }
    else {
      setBorder(border);
    }
    return this;
  }

  /**
   * {@inheritDoc}
   */
  public Component getTableCellRendererComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final boolean hasFocus,
                                                 final int row,
                                                 final int column) {
    // With a null list the list colours and font are skipped, and the row doubles as the index, so
    // in tree mode row 0 gets the computer icon.
    getListCellRendererComponent(null, value, row, isSelected, hasFocus);
    if (table != null) {
      if (isSelected) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
      }
      else {
        setBackground(table.getBackground());
        setForeground(table.getForeground());
      }
      setEnabled(table.isEnabled());
      setFont(table.getFont());
    }
    return this;
  }

}
