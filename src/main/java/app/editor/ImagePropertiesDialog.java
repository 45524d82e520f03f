package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.text.Document;
import javax.swing.text.html.HTML;

/**
 * Image Properties (command 63): the address, alternative text, size with aspect ratio,
 * alignment, border and spacing of the selected image. Browse opens the insert-image dialog.
 */
public final class ImagePropertiesDialog extends AbstractDialog {

  private final ActionHandler actionHandler;

  /**
   * @param attributes the image's attributes (keys as in its element)
   * @param base       the document base, for relative addresses
   * @param document   the document the image is in
   */
  public ImagePropertiesDialog(final Frame owner, final Hashtable<Object, Object> attributes, final String base,
      final ActionHandler actionHandler, final Document document) {
    super(owner);
    setTitle(Messages.getMessage(1771));
    this.actionHandler = actionHandler;
    this.baseUrl = base;
    // This is a copy, so the caller's table is not changed through this dialog.
    this.properties = new HashMap<Object, Object>(attributes);
    addButtons(getConstraints());
    setupDialog();
  }

  /** Picks the address with the insert-image dialog (library, local file, web folder, ...). */
  @Override
  protected void browse() {
    // Without an action handler there is no editor context for the insert-image dialog, so the
    // inherited browse is used.
    if (actionHandler == null) {
      super.browse();
      return;
    }
    final ImageInsertDialog dialog = new ImageInsertDialog((Frame) getOwner(), actionHandler.getEditorContext(),
        baseUrl == null ? "" : baseUrl, getTitle());
    dialog.addOkListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // An empty pick leaves the address as it was. A new address is followed by readImageSize.
        if (!dialog.getSrc().isEmpty()) {
          srcField.setText(dialog.getSrc());
          readImageSize();
        }
      }
    });
    dialog.setVisible(true);
  }

  /**
   * The attributes to give the image: "blank" for one left empty (it is removed); width and height
   * only with a custom size.
   */
  public Map<Object, Object> getImageAttributes() {
    final Map<Object, Object> attributes = new HashMap<Object, Object>();
    put(attributes, HTML.Attribute.SRC, srcField.getText());
    put(attributes, HTML.Attribute.ALT, altField.getText());
    put(attributes, HTML.Attribute.BORDER, borderField.getText());
    put(attributes, HTML.Attribute.HSPACE, hspaceField.getText());
    put(attributes, HTML.Attribute.VSPACE, vspaceField.getText());
    // applyProperties fills a scratch map, and only its alignment is taken from it.
    final Map<Object, Object> align = new HashMap<Object, Object>();
    applyProperties(align);
    put(attributes, HTML.Attribute.ALIGN, (String) align.get(HTML.Attribute.ALIGN));
    // Without a custom size, width and height are left out entirely rather than set to "blank".
    if (sizeOptions.isSpecified()) {
      put(attributes, HTML.Attribute.WIDTH, String.valueOf(sizeOptions.getWidth()));
      put(attributes, HTML.Attribute.HEIGHT, String.valueOf(sizeOptions.getHeight()));
    }
    return attributes;
  }

  private static void put(final Map<Object, Object> attributes, final HTML.Attribute key, final String value) {
    // Whitespace-only text counts as empty, and other values are stored trimmed.
    attributes.put(key, value == null || value.trim().isEmpty() ? "blank" : value.trim());
  }

  /** Whether the width or height given differs from the image's before. */
  public boolean isSizeChanged() {
    // When no custom size is given, the size counts as unchanged only if the image had neither a
    // width nor a height before.
    final String width = sizeOptions.isSpecified() ? String.valueOf(sizeOptions.getWidth()) : null;
    final String height = sizeOptions.isSpecified() ? String.valueOf(sizeOptions.getHeight()) : null;
    return !same(width, properties.get(HTML.Attribute.WIDTH)) || !same(height, properties.get(HTML.Attribute.HEIGHT));
  }

  private static boolean same(final String value, final Object before) {
    // The earlier value is trimmed before comparing: " 120" matches "120", but "120px" does not.
    return value == null ? before == null : before != null && value.equals(before.toString().trim());
  }
}
