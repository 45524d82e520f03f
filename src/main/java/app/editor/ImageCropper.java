/*
 * Lets the user pick a crop rectangle over the image selected in the editor pane. start finds the
 * image's drawn area and adds a translucent overlay there; the mouse handlers then track a press,
 * drag and release in coordinates relative to that area, and getSelection reads the result. stop
 * removes the overlay and clears both the area and the selection, so the selection must be read
 * before stop. The handlers do nothing while no area is known.
 */
package app.editor;

import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Crop mode of the image editor: the user drags a rectangle over the selected image; the parts
 * outside it are dimmed. The selection is kept in the image's own (displayed) pixels.
 */
public final class ImageCropper implements MouseListener, MouseMotionListener {

  private final LorvoriaEditorPane pane;
  private final ViewManager views;
  private final ImageManager images;
  private final Overlay overlay = new Overlay();
  /** Where the image is drawn in the pane, null while not cropping. */
  private Rectangle imageBounds;
  private Point anchor;
  private Rectangle selection = new Rectangle();

  public ImageCropper(final LorvoriaEditorPane pane, final ViewManager views, final ImageManager images) {
    this.pane = pane;
    this.views = views;
    this.images = images;
  }

  /** Starts a new selection over the image selected now. */
  public void start() {
    // Resetting before the lookup means a failed lookup leaves no stale selection or drag.
    selection = new Rectangle();
    anchor = null;
    final Element image = images.getImageElement();
    final Shape allocation = image == null ? null : views.getViewAllocationFor(image);
    if (allocation == null) {
      imageBounds = null;
      return;
    }
    final AttributeSet attributes = image.getAttributes();
    final int border = number(attributes, HTML.Attribute.BORDER);
    final int left = border + number(attributes, HTML.Attribute.HSPACE);
    final int top = border + number(attributes, HTML.Attribute.VSPACE);
    final Rectangle r = allocation.getBounds();
    // The view allocation includes border and spacing, so it is inset on each side; e.g. border 2
    // and hspace 5 on a 100-pixel-wide allocation give left 7 and width 86. Insets larger than the
    // allocation clamp the size to 0.
    imageBounds = new Rectangle(r.x + left, r.y + top, Math.max(0, r.width - 2 * left), Math.max(0, r.height - 2 * top));
    // The overlay covers exactly the image area, so its own coordinates equal the image-relative
    // ones held in selection.
    overlay.setBounds(imageBounds);
    pane.add(overlay);
    pane.repaint(imageBounds);
  }

  public void stop() {
    anchor = null;
    selection = new Rectangle();
    if (overlay.getParent() != null) {
      pane.remove(overlay);
    }
    if (imageBounds != null) {
      pane.repaint(imageBounds);
    }
    imageBounds = null;
  }

  /** The rectangle chosen, relative to the image's top left corner; empty when none. */
  public Rectangle getSelection() {
    return new Rectangle(selection);
  }

  private static int number(final AttributeSet attributes, final HTML.Attribute key) {
    final Object value = attributes.getAttribute(key);
    // A missing attribute counts as 0, and a negative result is clamped to 0.
    return value == null ? 0 : Math.max(0, Numbers.intOr(value.toString().trim(), 0));
  }

  @Override
  public void mousePressed(final MouseEvent e) {
    if (imageBounds != null && imageBounds.contains(e.getPoint())) {
      // The anchor is stored relative to the image's top left corner, and the new selection starts
      // empty there.
      anchor = new Point(e.getX() - imageBounds.x, e.getY() - imageBounds.y);
      selection = new Rectangle(anchor);
      overlay.repaint();
      e.consume();
    }
  }

  @Override
  public void mouseDragged(final MouseEvent e) {
    if (anchor != null) {
      final int x = Math.max(0, Math.min(imageBounds.width, e.getX() - imageBounds.x));
      final int y = Math.max(0, Math.min(imageBounds.height, e.getY() - imageBounds.y));
      // The pointer is clamped to the image and the rectangle normalized against the anchor; e.g.
      // anchor (30,20) dragged to (10,50) gives x 10, y 20, width 20, height 30.
      selection = new Rectangle(Math.min(x, anchor.x), Math.min(y, anchor.y), Math.abs(x - anchor.x), Math.abs(y - anchor.y));
      overlay.repaint();
      e.consume();
    }
  }

  @Override
  public void mouseReleased(final MouseEvent e) {
    if (anchor != null) {
      // Only the drag ends; the selection stays for getSelection.
      anchor = null;
      e.consume();
    }
  }

  @Override
  public void mouseClicked(final MouseEvent e) {
    if (imageBounds != null && imageBounds.contains(e.getPoint())) {
      e.consume();
    }
  }

  @Override
  public void mouseEntered(final MouseEvent e) {
  }

  @Override
  public void mouseExited(final MouseEvent e) {
  }

  @Override
  public void mouseMoved(final MouseEvent e) {
  }

  /** Drawn over the image (it takes no mouse events, so they reach the pane). */
  private final class Overlay extends JComponent {
    @Override
    protected void paintComponent(final Graphics graphics) {
      final Graphics2D g = (Graphics2D) graphics.create();
      final Rectangle s = selection;
      g.setColor(new Color(0, 0, 0, 110));
      // An empty selection, as right after a press, dims the whole image; otherwise four strips
      // dim the parts above, below, left and right of it.
      if (s.isEmpty()) {
        g.fillRect(0, 0, getWidth(), getHeight());
      } else {
        g.fillRect(0, 0, getWidth(), s.y);
        g.fillRect(0, s.y + s.height, getWidth(), getHeight() - s.y - s.height);
        g.fillRect(0, s.y, s.x, s.height);
        g.fillRect(s.x + s.width, s.y, getWidth() - s.x - s.width, s.height);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4f, 4f}, 0f));
        // Subtracting 1 keeps the dashed outline inside the selection, since drawRect covers width
        // plus one pixels.
        g.drawRect(s.x, s.y, Math.max(0, s.width - 1), Math.max(0, s.height - 1));
      }
      g.dispose();
    }
  }
}
