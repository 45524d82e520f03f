package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The WebDAV browser of the image, media and repository dialogs: a repository list, the path to
 * the folder shown, the folder's resources (filtered by content type or extension) and, in the
 * four-argument form, a field for the file name. Double-clicking a folder opens it, a file runs
 * the action listeners; a selection is reported to the selection listeners with this panel as
 * the source. Folders are read off the Swing thread.
 */
public class UrlChooserPanel extends JPanel {

  private static final Log log = LogFactory.getLog(UrlChooserPanel.class);

  private final ResourceTableModel model;
  private final JTable table;
  private final JComboBox repositories = ComponentFactory.createComboBox("repositories");
  private final JComboBox path = ComponentFactory.createComboBox("path");
  private final List<String> pathUrls = new ArrayList<String>();
  private final JLabel status = ComponentFactory.createLabel(" ");
  private final JTextField nameField;
  private final List<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();
  private final List<ActionListener> actionListeners = new ArrayList<ActionListener>();
  private final List<DavResource> rows = new ArrayList<DavResource>();
  /** The folder shown (escaped URL ending in '/'), null before the first load. */
  private volatile String folder;
  /**
   * Set while this code changes the combos, so their action listeners do not open a folder.
   */
  private boolean updatingPath;

  public UrlChooserPanel(final String url, final String[] mimeTypes, final String[] extensions) {
    this(url, mimeTypes, extensions, false, 0);
  }

  public UrlChooserPanel(final String url, final String mimeType, final String[] extensions) {
    // A null mime type passes on a null array, not an array holding null.
    this(url, mimeType == null ? null : new String[] {mimeType}, extensions, false, 0);
  }

  /** @param selectionMode the table's ListSelectionModel mode; this form has a file name field */
  public UrlChooserPanel(final String url, final String[] mimeTypes, final String[] extensions, final byte selectionMode) {
    // The byte mode widens to int and goes to JTable.setSelectionMode.
    this(url, mimeTypes, extensions, true, selectionMode);
  }

  private UrlChooserPanel(final String url, final String[] mimeTypes, final String[] extensions, final boolean withName,
      final int selectionMode) {
    super(new BorderLayout(0, 6));
    model = new ResourceTableModel(mimeTypes, extensions, null, null, false);
    table = ComponentFactory.createTable("resources", model);
    table.setSelectionMode(selectionMode);
    table.setShowGrid(false);
    // Column 0 is the name column, and show() reads the row names from it.
    table.getColumnModel().getColumn(0).setCellRenderer(new FileListCellRenderer(false));
    table.getColumnModel().getColumn(0).setPreferredWidth(220);
    path.setRenderer(new FileListCellRenderer(true));

    final JPanel top = new JPanel(new BorderLayout(6, 0));
    top.add(repositories, BorderLayout.WEST);
    top.add(path, BorderLayout.CENTER);
    top.add(status, BorderLayout.SOUTH);
    add(top, BorderLayout.NORTH);
    final JScrollPane scroll = new JScrollPane(table);
    scroll.setPreferredSize(new Dimension(360, 180));
    add(scroll, BorderLayout.CENTER);
    // Without the name field, getUrl falls back to the selected file and setNameShown does
    // nothing.
    nameField = withName ? ComponentFactory.createTextField("fileName", "") : null;
    if (nameField != null) {
      final JPanel bottom = new JPanel(new BorderLayout(6, 0));
      bottom.add(ComponentFactory.createLabel(Messages.getMessage(1111)), BorderLayout.WEST);
      bottom.add(nameField, BorderLayout.CENTER);
      add(bottom, BorderLayout.SOUTH);
    }
    // Listeners are added before setUrl. It sets updatingPath while it selects the repository, so
    // only its own open runs.
    listen();
    setUrl(url);
  }

  private void listen() {
    repositories.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final Repository repository = getSelectedRepository();
        // Skipped while code fills or selects repositories. Adding the first item to an empty
        // combo selects it and fires this listener.
        if (repository != null && !updatingPath) {
          open(directoryOf(repository));
        }
      }
    });
    path.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final int index = path.getSelectedIndex();
        // The index points into pathUrls, which showPath fills in the same order as the combo.
        if (!updatingPath && index >= 0 && index < pathUrls.size()) {
          open(pathUrls.get(index));
        }
      }
    });
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(final ListSelectionEvent e) {
        // Only the settled selection is reported, not each step of a drag.
        if (e.getValueIsAdjusting()) {
          return;
        }
        final String selected = getSelectedUrl();
        if (selected != null && nameField != null) {
          // Shows the last path segment decoded. For example, ".../my%20file.png" gives "my
          // file.png".
          nameField.setText(UrlResolver.decode(selected.substring(selected.lastIndexOf('/') + 1), CharsetConstants.UTF8));
        }
        // Sent again with this panel as the source. isAdjusting is always false here.
        final ListSelectionEvent event = new ListSelectionEvent(UrlChooserPanel.this, e.getFirstIndex(), e.getLastIndex(), false);
        // Iterates a copy, so a listener may add listeners while it is being called.
        for (final ListSelectionListener listener : new ArrayList<ListSelectionListener>(selectionListeners)) {
          listener.valueChanged(event);
        }
      }
    });
    table.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        final int row = table.rowAtPoint(e.getPoint());
        // Only double-clicks on a listed row count. A click below the last row gives -1.
        if (e.getClickCount() != 2 || row < 0 || row >= rows.size()) {
          return;
        }
        final DavResource resource = rows.get(row);
        if (resource.isCollection()) {
          // The folder URL gets a trailing '/' so relative names resolve inside it.
          open(asFolder(resource.getUrl().toString()));
        } else {
          final ActionEvent event = new ActionEvent(UrlChooserPanel.this, ActionEvent.ACTION_PERFORMED, "open");
          for (final ActionListener listener : new ArrayList<ActionListener>(actionListeners)) {
            listener.actionPerformed(event);
          }
        }
      }
    });
  }

  public final void setListener(final ListSelectionListener listener) {
    addSelectionListener(listener);
  }

  public final void addSelectionListener(final ListSelectionListener listener) {
    selectionListeners.add(listener);
  }

  /** Run when a file is double-clicked, e.g. the dialog's OK. */
  public final void addListener(final ActionListener listener) {
    actionListeners.add(listener);
  }

  /** Shows or hides the file name field (a dialog that asks for the name itself hides it). */
  public final void setNameShown(final boolean shown) {
    if (nameField != null) {
      // Hides the whole row, label included.
      nameField.getParent().setVisible(shown);
    }
  }

  public final void addRepository(final Repository repository) {
    // Adding to an empty combo selects the item. The flag keeps that from opening a folder.
    updatingPath = true;
    repositories.addItem(repository);
    updatingPath = false;
  }

  public final void selectRepository(final Repository repository) {
    repositories.setSelectedItem(repository);
  }

  public final Repository getSelectedRepository() {
    return (Repository) repositories.getSelectedItem();
  }

  /** Reads the folder shown again, or opens the selected repository when none is shown yet. */
  public final void refresh() {
    final Repository repository = getSelectedRepository();
    if (folder != null) {
      open(folder);
    } else if (repository != null) {
      open(directoryOf(repository));
    }
  }

  /** The URL of the file selected in the list; null for none or a folder. */
  public final String getSelectedUrl() {
    final int row = table.getSelectedRow();
    if (row < 0 || row >= rows.size() || rows.get(row).isCollection()) {
      return null;
    }
    return rows.get(row).getUrl().toString();
  }

  /** The folder shown, or the selected repository's folder before one is read. */
  public final String getDirectoryUrl() {
    final Repository repository = getSelectedRepository();
    return folder != null ? folder : repository == null ? null : directoryOf(repository);
  }

  /** The file chosen: the name typed (relative to the folder shown), else the file selected. */
  public final String getUrl() {
    final String name = nameField == null ? "" : nameField.getText().trim();
    if (name.isEmpty()) {
      return getSelectedUrl();
    }
    try {
      // The name is encoded, then resolved against the folder, which ends in '/'. For example,
      // folder ".../docs/" and name "a.png" give ".../docs/a.png".
      return new URL(new URL(getDirectoryUrl()), UrlPaths.encodePath(name)).toString();
    } catch (final Exception e) {
      log.debug("Not a URL: " + name, e);
      // A name that cannot form a URL, including when there is no folder at all, is returned as
      // typed.
      return name;
    }
  }

  /**
   * Shows the folder (a URL, or a path relative to the selected repository, as the file commands
   * keep it) when it lies in a listed repository; otherwise the repository's folder stays shown.
   */
  public final void setUrl(final String url) {
    if (url == null || url.isEmpty() || getSelectedRepository() == null) {
      return;
    }
    final String folderUrl;
    try {
      // A relative url resolves against the repository URL, and an absolute one stays as it is.
      folderUrl = asFolder(new URL(getSelectedRepository().getUrl(), url).toString());
    } catch (final IOException e) {
      return;
    }
    for (int i = 0; i < repositories.getItemCount(); i++) {
      final Repository repository = (Repository) repositories.getItemAt(i);
      // A prefix match against each repository's folder form, where the first match wins. A url
      // outside every repository opens nothing.
      if (folderUrl.startsWith(asFolder(repository.getUrl().toString()))) {
        // The flag stops the repository listener from opening that repository's root as well.
        updatingPath = true;
        repositories.setSelectedIndex(i);
        updatingPath = false;
        open(folderUrl);
        return;
      }
    }
  }

  private static String directoryOf(final Repository repository) {
    try {
      return asFolder(repository.getDirectoryUrl().toString());
    } catch (final Exception e) {
      // Falls back to the repository URL when the directory URL cannot be had.
      return asFolder(repository.getUrl().toString());
    }
  }

  private static String asFolder(final String url) {
    return url.endsWith("/") ? url : url + "/";
  }

  /** Reads the folder in the background, then shows it. */
  private void open(final String url) {
    // The repository is taken on the calling Swing thread, before the background read starts.
    final Repository repository = getSelectedRepository();
    TaskScheduler.schedule(new SideEffect() {
      @Override
      public void runEffect() {
        final DavResource resource = read(url, repository);
        // Shown back on the Swing thread, because the table, combos and rows are touched there.
        SwingTasks.runLater(new SideEffect() {
          @Override
          public void runEffect() {
            show(url, repository, resource);
          }
        });
      }
    });
  }

  /** The folder's listing; a server that asks for a login gets one from the user (null if none came). */
  private static DavResource read(final String url, final Repository repository) {
    try {
      // Stored credentials are set up first, only for a repository with a non-empty description.
      if (repository != null && repository.getDescription() != null && !repository.getDescription().isEmpty()) {
        DavAuthenticator.getDefault().configure(repository.getUrl().getHost(), null,
            AuthenticatedStores.create(repository.getDescription(), repository.getVendor()));
      }
      DavResource resource = new DavResource(new DavUrl(url));
      // Asks again after each refused login (401 or 407) until the read passes or the user
      // cancels. No repository means no prompt.
      while (repository != null && (resource.getStatusCode() == 401 || resource.getStatusCode() == 407)) {
        final ResourceLocator locator = HttpUtils.createChallenge(resource.getStatusCode(), resource, repository);
        // The dialog is built and shown on the Swing thread while this background thread waits for
        // the answer.
        final CredentialsDialog prompt = SwingTasks.call(new Supplier<CredentialsDialog>() {
          @Override
          public CredentialsDialog get() {
            final CredentialsDialog dialog = HttpUtils.createCookie(locator.createStore(), locator.getLabel(), repository.getName());
            dialog.setDomainShown(locator.isUseMimeType());
            return dialog.prompt() ? dialog : null;
          }
        });
        if (prompt == null) {
          // Cancelled: the refused listing is returned, and show() puts its status text in the
          // status line.
          return resource;
        }
        // A domain typed in selects the login that carries a domain.
        final Store login = prompt.getDomain().isEmpty()
            ? new LoaderFactory(prompt.getUsername(), prompt.getPassword())
            : new DomainLoaderFactory(prompt.getUsername(), prompt.getPassword(), prompt.getDomain());
        DavAuthenticator.getDefault().configure(repository.getUrl().getHost(), locator.getKind(), login);
        resource = new DavResource(new DavUrl(url));
      }
      return resource;
    } catch (final Exception e) {
      log.error("Unable to read the folder " + url, e);
      // null makes show() put the URL in the status line.
      return null;
    }
  }

  private void show(final String url, final Repository repository, final DavResource resource) {
    // Cleared first, so a failed read leaves an empty list that double-clicks ignore.
    rows.clear();
    try {
      if (resource == null || resource.getStatusCode() >= 400) {
        status.setText(resource == null ? url : resource.getStatusText());
        model.setResource(null);
        return;
      }
      status.setText(" ");
      // folder changes only on success. After a failure, refresh reads the last folder that was
      // shown.
      folder = url;
      if (repository != null) {
        model.setUseFirstFilter(repository.isEnabled());
      }
      model.setResource(resource);
      for (int i = 0; i < model.getRowCount(); i++) {
        // rows is filled in table order, so a table row index also indexes rows.
        rows.add(rowResource(resource, String.valueOf(model.getValueAt(i, 0))));
      }
      showPath(url, repository);
    } catch (final Exception e) {
      log.error("Unable to show the folder " + url, e);
    }
  }

  /** The resource of a table row: the child of the folder with the name the row shows. */
  private static DavResource rowResource(final DavResource parent, final String name) throws IOException {
    for (final DavResource child : parent.getChildren().items) {
      // Folders show with a trailing '/', so it is added before comparing.
      if ((child.isCollection() ? child.getDisplayName() + '/' : child.getDisplayName()).equals(name)) {
        return child;
      }
    }
    throw new IOException("No resource " + name);
  }

  /** The folders from the repository's root down to the one shown. */
  private void showPath(final String url, final Repository repository) {
    // Keeps the path combo's listener from opening folders while the combo is rebuilt and
    // selected.
    updatingPath = true;
    path.removeAllItems();
    pathUrls.clear();
    final String root = repository == null ? url : asFolder(repository.getUrl().toString());
    // A folder outside the repository root starts the path at the folder itself.
    String current = url.startsWith(root) ? root : url;
    path.addItem(new FileEntry(repository == null ? current : repository.getName(), 0));
    pathUrls.add(current);
    int depth = 1;
    // For example, root ".../dav/" and url ".../dav/a/b/" give the repository name, "a" and "b",
    // with URLs root, root + "a/" and root + "a/b/".
    for (final String part : url.substring(current.length()).split("/")) {
      if (!part.isEmpty()) {
        current = current + part + "/";
        path.addItem(new FileEntry(UrlResolver.decode(part, CharsetConstants.UTF8), depth++));
        pathUrls.add(current);
      }
    }
    // Selects the deepest entry, which is the folder shown.
    path.setSelectedIndex(path.getItemCount() - 1);
    updatingPath = false;
  }
}
