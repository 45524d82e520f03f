package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.http.manager.image.ImageCallback;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/**
 * The base of the image attribute dialogs: address (with Browse), alternative text, size with
 * aspect ratio, alignment, border and spacing. A subclass sets baseUrl and properties, adds its
 * own rows, then calls addButtons (these rows and OK/Cancel) and setupDialog (fills and packs).
 */
public abstract class AbstractDialog extends JDialog {

  protected final Log log = LogFactory.getLog(getClass());
  /** The document base that relative addresses are read against. */
  protected String baseUrl;
  /** The attributes the dialog starts from, by HTML.Attribute. */
  protected Map<Object, Object> properties;
  protected final JTextField srcField = ComponentFactory.createTextField(24);
  protected final JTextField altField = ComponentFactory.createTextField(24);
  protected final JTextField borderField = ComponentFactory.createTextField(4);
  protected final JTextField hspaceField = ComponentFactory.createTextField(4);
  protected final JTextField vspaceField = ComponentFactory.createTextField(4);
  protected final JComboBox alignBox = ComponentFactory.createComboBox("align");
  protected final JButton browseButton = ComponentFactory.createButton(Messages.getMessage(28));
  /**
   * The size panel starts with no aspect ratio; readImageSize sets one once the image's own size
   * is known.
   */
  protected final SizeOptions sizeOptions = new SizeOptions(AspectRatioPanel.create(Optional.<MathUtil>empty(), false));
  private final DialogButtonController buttons = new DialogButtonController(this);
  /** The address whose image the size fields were last read from. */
  private String sizedSrc;

  /**
   * Parallel to ALIGN_LABELS: combo index i shows label i and stands for value i. Keep both arrays
   * the same length and order. Index 0 ("") means no align attribute.
   */
  private static final String[] ALIGN_VALUES = {"", "left", "right", "top", "middle", "bottom", "baseline"};
  private static final int[] ALIGN_LABELS = {51, 97, 214, 249, 111, 27, 321};

  protected AbstractDialog(final Frame owner) {
    super(owner, true);
    getContentPane().setLayout(new GridBagLayout());
    // Items go in ALIGN_LABELS order so that a selected index can be looked up in ALIGN_VALUES.
    for (int i = 0; i < ALIGN_LABELS.length; i++) {
      alignBox.addItem(Messages.getMessage(ALIGN_LABELS[i]));
    }
    browseButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        browse();
      }
    });
    // Leaving the address field reads the new image's size. readImageSize returns at once when the
    // address has not changed.
    srcField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
        readImageSize();
      }
    });
  }

  /** The custom size part of the dialog. */
  public static final class SizeOptions {
    final AspectRatioPanel panel;

    SizeOptions(final AspectRatioPanel panel) {
      this.panel = panel;
    }

    public boolean isSpecified() {
      return panel.isCustomSizeSelected();
    }

    public int getWidth() {
      return panel.getFirstValue();
    }

    public int getHeight() {
      return panel.getSecondValue();
    }
  }

  protected final GridBagConstraints getConstraints() {
    final GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.LINE_START;
    // The top gap for the subclass's rows. addRow never touches insets.top, so whatever is set
    // here carries through.
    c.insets.top = 14;
    return c;
  }

  /** Adds the image rows after the subclass's own, then OK and Cancel. */
  protected final void addButtons(final GridBagConstraints c) {
    // The custom size box starts ticked when the properties give a width, a height or both.
    // properties must be set before this call.
    final boolean sized = properties.get(HTML.Attribute.WIDTH) != null || properties.get(HTML.Attribute.HEIGHT) != null;
    ((JCheckBox) sizeOptions.panel.components.customSizeBox).setSelected(sized);
    // setRatios brings the size fields' enabled state in line with the box
    sizeOptions.panel.setRatios(Optional.<MathUtil>empty());
    // Set again because the subclass may have changed the shared constraints for its own rows.
    c.insets.top = 14;
    addRow(c, Messages.getMessage(14), srcField, browseButton);
    addRow(c, Messages.getMessage(18), altField, null);
    // The size panel takes a whole row, with the same 20-pixel side margins as the other rows.
    // addRow resets gridwidth and fill for the rows after it.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets.left = 20;
    c.insets.right = 20;
    getContentPane().add(sizeOptions.panel.components.panel, c);
    addRow(c, Messages.getMessage(15), alignBox, null);
    addRow(c, Messages.getMessage(24), borderField, null);
    addRow(c, Messages.getMessage(1772), hspaceField, null);
    addRow(c, Messages.getMessage(1773), vspaceField, null);
    LayoutHelper.addButtons(c, getContentPane(), buttons.buildPanel());
  }

  /**
   * A label in the first cell and the field across the rest of the row. With an extra component,
   * the field stops one cell short (RELATIVE) and the extra ends the row. Whatever ends the row
   * gets a right inset of 20; the gap between cells is 8. This overwrites the caller's
   * constraints.
   */
  private void addRow(final GridBagConstraints c, final String label, final Component field, final Component extra) {
    c.gridwidth = 1;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets.left = 20;
    c.insets.right = 8;
    getContentPane().add(ComponentFactory.createLabel(label), c);
    c.gridwidth = extra == null ? GridBagConstraints.REMAINDER : GridBagConstraints.RELATIVE;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets.left = 0;
    c.insets.right = extra == null ? 20 : 8;
    getContentPane().add(field, c);
    if (extra != null) {
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.insets.right = 20;
      getContentPane().add(extra, c);
    }
  }

  /** Fills the fields from the properties, starts reading the image's own size, packs and centres. */
  protected final void setupDialog() {
    srcField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.SRC));
    altField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.ALT));
    borderField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.BORDER));
    hspaceField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.HSPACE));
    vspaceField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.VSPACE));
    final String align = TextFieldDialog.textOf(properties, HTML.Attribute.ALIGN);
    // Matching ignores case. An align value not in ALIGN_VALUES leaves the selection as it was.
    for (int i = 0; i < ALIGN_VALUES.length; i++) {
      if (ALIGN_VALUES[i].equalsIgnoreCase(align)) {
        alignBox.setSelectedIndex(i);
      }
    }
    // The given width and height go in before readImageSize. On that first read newImage is false,
    // so the image's own size replaces them only when custom size is not ticked.
    sizeOptions.panel.setFirstText(TextFieldDialog.textOf(properties, HTML.Attribute.WIDTH));
    sizeOptions.panel.setSecondText(TextFieldDialog.textOf(properties, HTML.Attribute.HEIGHT));
    readImageSize();
    ComponentFactory.styleDialog(this);
    // Packed after styling so that the size reflects the styled components.
    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * Reads the image of the address in the background; its size then couples width and height. A
   * new address puts its image's own size in the fields, custom size or not.
   */
  protected final void readImageSize() {
    try {
      final String src = srcField.getText().trim();
      // Empty address: nothing to read. Same address: its size was already applied.
      if (src.isEmpty() || src.equals(sizedSrc)) {
        return;
      }
      // True for every address after the first. A changed address then puts its image's size in
      // the fields even when custom size is ticked.
      final boolean newImage = sizedSrc != null;
      // Recorded before the URL is built, so an address that fails to parse is not retried until
      // the text changes.
      sizedSrc = src;
      final URL url = baseUrl == null || baseUrl.isEmpty() ? new URL(src) : new URL(new URL(baseUrl), src);
      new HttpClientManager().getImageAsync(url, new ImageCallback() {
        @Override
        public void imageLoaded(final Image image, final boolean error) {
          // A width of 0 or less means the size is not known, so the fields and the ratio stay as
          // they are rather than taking a zero.
          if (image == null || error || image.getWidth(null) <= 0) {
            return;
          }
          final AspectRatioPanel panel = sizeOptions.panel;
          // The ratio is set even when the fields keep the given values, so later edits stay
          // coupled to the image's proportions.
          panel.setRatios(Optional.of(MathUtil.of(image.getWidth(null), image.getHeight(null))));
          if (newImage || !panel.isCustomSizeSelected()) {
            panel.setFirstText(String.valueOf(image.getWidth(null)));
            panel.setSecondText(String.valueOf(image.getHeight(null)));
          }
        }
      });
    } catch (final Exception e) {
      // A bad address only loses the automatic size; the dialog stays usable.
      log.debug("No size for the image " + srcField.getText(), e);
    }
  }

  /** Lets the user pick a local image file for the address. */
  protected void browse() {
    final File file = FileChoosers.chooseFile(this, getTitle(), new InputValidator(), "insert");
    if (file != null) {
      // A file URI is absolute, so it does not depend on baseUrl.
      srcField.setText(file.toURI().toString());
      // Setting the text raises no focus event, so the size is read here.
      readImageSize();
    }
  }

  /** 0 when the dialog was closed with OK, 2 otherwise. */
  public final int getResult() {
    return buttons.isAccepted() ? 0 : 2;
  }

  /** Puts the attributes the dialog holds beyond the bound fields (the alignment) into the map. */
  protected final void applyProperties(final Map<Object, Object> map) {
    // getSelectedIndex is -1 when nothing is selected; this reads as index 0, no alignment.
    final String align = ALIGN_VALUES[Math.max(0, alignBox.getSelectedIndex())];
    // No alignment is stored as null, not as an empty string.
    map.put(HTML.Attribute.ALIGN, align.isEmpty() ? null : align);
  }
}
