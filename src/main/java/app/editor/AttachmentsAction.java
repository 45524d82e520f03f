package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * The "attachments" item: a window with the attachments panel, one row for each file the document
 * links to; a row's button opens its file in the page.
 */
public final class AttachmentsAction extends LorvoriaAction {
  private final EditorContext context;

  public AttachmentsAction(final EditorContext context) {
    super(Messages.getMessage(1615) + "...", EditorIcons.getRemoteDocumentIcon());
    this.context = context;
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    // This constructor makes a non-modal dialog, so setVisible returns at once.
    final JDialog dialog = new JDialog(context.getOwnerFrame(), Messages.getMessage(1615));
    // prepareLayout and finishLayout hide the content while the rows are added, so the panel never
    // shows half built.
    AttachmentListPanel.createPanelTask(new PanelHost() {
      public Container getContainer() {
        return dialog.getContentPane();
      }

      public void prepareLayout() {
        dialog.getContentPane().setVisible(false);
      }

      public void finishLayout() {
        dialog.getContentPane().setVisible(true);
        dialog.validate();
      }

      public Collection<ActionItem> getAttachments() {
        return attachments();
      }
    }).runEffect();
    // Sized after the panel is built; the size is fixed, not packed.
    dialog.setSize(420, 320);
    dialog.setLocationRelativeTo(context.hostComponent);
    dialog.setVisible(true);
  }

  /** The files the document links to (links within the page and e-mail addresses left out), once each. */
  List<ActionItem> attachments() {
    final HTMLDocument document = context.getDocument().getEditorDocument();
    final Set<String> hrefs = new LinkedHashSet<String>();
    // Links come in document order. The LinkedHashSet keeps the first occurrence of each address
    // and drops repeats.
    for (HTMLDocument.Iterator link = document.getIterator(HTML.Tag.A); link.isValid(); link.next()) {
      final AttributeSet attributes = link.getAttributes();
      final Object href = attributes == null ? null : attributes.getAttribute(HTML.Attribute.HREF);
      if (href != null && !href.toString().startsWith("#") && !href.toString().startsWith("mailto:")) {
        hrefs.add(href.toString());
      }
    }
    final List<ActionItem> items = new ArrayList<ActionItem>();
    for (final String href : hrefs) {
      items.add(new ActionItem(fileName(href), open(href), EditorIcons.getRemoteDocumentIcon()));
    }
    return items;
  }

  /** The last part of the address's path, e.g. "report.pdf" for "files/report.pdf?v=2". */
  private static String fileName(final String href) {
    // Query and fragment go first, then trailing slashes, but a lone "/" is kept. "docs/" gives
    // "docs"; "?x" leaves nothing and falls back to the whole address.
    String path = href.replaceAll("[?#].*$", "");
    while (path.endsWith("/") && path.length() > 1) {
      path = path.substring(0, path.length() - 1);
    }
    final String name = path.substring(path.lastIndexOf('/') + 1);
    return name.isEmpty() ? href : name;
  }

  /** Opens the file, resolved against the document, in a new window of the editor's page. */
  private SideEffect open(final String href) {
    return new SideEffect() {
      public void runEffect() {
        // When the address cannot be resolved the URL is null and nothing opens.
        final URL url = context.resolver.apply(href);
        for (final EditorApplet applet : AppletRegistry.getApplets()) {
          // Only the applet whose bean is this editor's host component opens the file; "_blank"
          // asks for a new window.
          if (url != null && applet.getBean() == context.hostComponent) {
            applet.getAppletContext().showDocument(url, "_blank");
          }
        }
      }
    };
  }
}
