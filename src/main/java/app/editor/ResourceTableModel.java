package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for storing resources.
 */
public class ResourceTableModel extends AbstractTableModel {

  private final static Log log = LogFactory.getLog(ResourceTableModel.class);

  private final String[] primaryFilters;
  private final String[] secondaryFilters;
  private boolean useFirstFilter;
  private final String customColumnName;
  private String customAttribute;
  private final String[] columnNames = {
    Messages.getMessage(114), Messages.getMessage(227),
    Messages.getMessage(113)
  };
  private final boolean showAll;
  private DavResource parent;
  /**
   * setResource replaces this list rather than clearing it.
   */
  private List<DavResource> rows = new ArrayList<DavResource>(1);

  /**
   * Constructor.
   *
   * @param primaryFilters    suffixes matched against the content type.
   * @param secondaryFilters  suffixes matched against the display name.
   * @param customColumnName  for any custom attribute column (not used).
   * @param customAttributeNS name space of the custom attribute column (not used).
   * @param showAll           not used.
   */
  public ResourceTableModel(final String[] primaryFilters,
                            final String[] secondaryFilters,
                            final String customColumnName,
                            final String customAttributeNS,
                            final boolean showAll) {
    // customColumnName and showAll are forced off, and customAttributeNS is ignored, whatever the
    // arguments.
    this.primaryFilters = primaryFilters;
    this.secondaryFilters = secondaryFilters;
    useFirstFilter = true;
    this.customColumnName = null;
    // The custom attribute is not in use, hence set as null.
    customAttribute = null;
    this.showAll = false;
  }

  /**
   * Set a custom attribute.
   *
   * @param ns the namespace to use as an attribute.
   */
  public final void setCustomAttribute(final String ns) {
    // Fires only on a real change. A HEADER_ROW event tells JTable that the structure changed,
    // because the column count depends on customAttribute.
    if ((ns == null && customAttribute != null)
      || (ns != null && !ns.equals(customAttribute))) {
      customAttribute = ns;
      fireTableChanged(new TableModelEvent(this,
        TableModelEvent.HEADER_ROW, TableModelEvent.HEADER_ROW, 3,
        TableModelEvent.INSERT));
    }
  }

  /**
   * @param parent resource by which to filter matching resources.
   * @throws IOException failed to assign parent resource.
   */
  public final void setResource(final DavResource parent) throws IOException {
    this.parent = parent;
    // The list is emptied first. If getChildren throws, rows stay empty and no change event fires.
    rows = new ArrayList<DavResource>(1);
    if (parent != null) {
      final Enumeration children = parent.getChildren().elements();
      while (children.hasMoreElements()) {
        final DavResource resource = (DavResource)children.nextElement();
        // Collections are always kept, and only files are filtered.
        if (!resource.isCollection()) {
          final String name = resource.getDisplayName();
          final String contentType = resource.getContentType();
          String typingText;
          String[] filters;
          if (useFirstFilter) {
            typingText = contentType;
            filters = primaryFilters;
          }
          else {
            typingText = name;
            filters = secondaryFilters;
          }
          // A file is dropped unless filters are null or empty, or its text ends with a filter
          // without starting with ".". With the filter "html", "index.html" is kept and ".html" is
          // dropped. Primary filters test the content type; secondary filters test the display
          // name.
          if (showAll || (filters != null && filters.length != 0
              && (!endsWithAny(typingText, filters)
              || typingText.startsWith(".")))) {
            continue;
          }
        }

        rows.add(resource);
      }
    }
    // A whole-data event: rows changed but the columns did not.
    fireTableChanged(new TableModelEvent(this));
  }

  /**
   * Use the first filter instead of the second.
   *
   * @param usePrimary should we use primary filter
   */
  public final void setUseFirstFilter(final boolean usePrimary) {
    // Re-filters only when the choice actually changes, and logs failures instead of throwing.
    if (usePrimary != useFirstFilter) {
      useFirstFilter = usePrimary;
      try {
        setResource(parent);
      }
      catch (Exception e) {
        log.error("Unable to set resource", e);
      }
    }
  }

  /**
   * Check whether text ends with any of the specified array entries.
   *
   * @param text   text to check
   * @param array2 array of strings to test
   * @return true if text ends with any of the array entries.
   */
  private static boolean endsWithAny(final String text, final String[] array2) {
    // E.g. ends with "html" or ends with "htm"
    for (final String element : array2) {
      // Case-insensitive, so "HTML" matches "index.html".
      if (text.toLowerCase().endsWith(element.toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public int getColumnCount() {
    // Column 3 exists only while a custom attribute is set.
    if (customAttribute == null) {
      // Columns for standard WebDAV properties.
      return columnNames.length;
    }
    else {
      // An extra column is needed.
      return columnNames.length + 1;
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getColumnName(final int column) {
    // customColumnName is always null, so the custom column is titled with the attribute itself.
    if (column < columnNames.length) {
      // The standard column name.
      return columnNames[column];
    }
    else {
      // A custom column name.
      return (customColumnName == null) ? customAttribute : customColumnName;
    }
  }

  /**
   * {@inheritDoc}
   */
  public int getRowCount() {
    return rows.size();
  }

  /**
   * Get the cell value.
   *
   * @param row    index.
   * @param column index.
   * @return String value.
   */
  public Object getValueAt(final int row, final int column) {
    // Rows past the end give null rather than throwing.
    if (row >= rows.size()) {
      // This can happen while the table is reloading sometimes.
      return null;
    }

    final DavResource resource = rows.get(row);
    switch (column) {
      case 0:
        // Name, with a trailing slash for collections
        if (resource.getResourceType() != null
          && resource.getResourceType().isCollectionType()) {
          return resource.getDisplayName() + '/';
        }
        else {
          return resource.getDisplayName();
        }
      case 1:
        // Size
        long contentLength = resource.getContentLength();
        // Integer division with a 1 KB minimum. 100 bytes shows "1KB", 2047 shows "1KB", and 0 or
        // a negative length shows blank.
        if (contentLength > 0) {
          // Show at least 1 KB.
          contentLength = Math.max(1, contentLength / 1024);
        }
        if (contentLength > 0) {
          return contentLength + "" + "KB";
        }
        else {
          return "";
        }
      case 2:
        // Uses the default locale's short date and time pattern.
        return new SimpleDateFormat().format(
          new Date(resource.getLastModified()));
      case 3:
        // Custom attribute column
        try {
          // Only the first value of the property is shown.
          if (resource.queryProperty(customAttribute).hasMoreElements()) {
            return resource.queryProperty(customAttribute).nextElement();
          }
          return "";
        }
        catch (Exception e) {
          log.error("Failed to load custom attribute.", e);
          return null;
        }
      default:
        // Nothing else is available.
        return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean isCellEditable(final int row, final int column) {
    return false;
  }
}
