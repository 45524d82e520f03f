/*
 * Highlights commented content by drawing a translucent fill and a 3-pixel outline over a view's
 * area, in the colour the comment manager picks for the author of that view's first comment.
 * setPropertiesFromAttributes chooses the colour, and paint then uses it, so it must be called for
 * a view before paint. A null colour means nothing is drawn.
 */
package com.lorvoria.editlive.plugins.commenting;

import app.editor.AnnotationPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.List;

import javax.swing.text.View;

public class CommentPainter extends AnnotationPainter {
  private final CommentManager commentManager;
  private Color highlightColor;

  public CommentPainter(Object commentManager) {
    // Any object that is not a CommentManager fails here with a ClassCastException rather than
    // later during painting.
    this.commentManager = (CommentManager) commentManager;
  }

  @Override
  public void paint(Graphics g, Shape allocation) {
    if (highlightColor != null) {
      Graphics2D g2D = (Graphics2D) g;
      // Shapes that are not Rectangles are reduced to their bounding box.
      Rectangle alloc = allocation == null ? null : allocation instanceof Rectangle ? (Rectangle) allocation : allocation.getBounds();
      // Alpha 50 of 255: pure red (255,0,0) becomes (255,0,0,50), about 20% opaque, so the text
      // stays readable under the fill.
      Color fill = new Color(highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), 50);
      g2D.setColor(fill);
      g2D.fill(alloc);

      g2D.setColor(highlightColor);
      // The Graphics object is shared, so the original stroke is restored in finally, even if draw
      // throws.
      final Stroke originalStroke = g2D.getStroke();
      try {
        g2D.setStroke(new BasicStroke(3));
        g2D.draw(alloc);
      } finally {
        g2D.setStroke(originalStroke);
      }
    }
  }

  @Override
  public void setPropertiesFromAttributes(View view) {
    final CommentManager commentManager = this.commentManager;
    List<CommentEntry> comments = commentManager.findComments(view.getElement());
    if (comments.isEmpty()) {
      highlightColor = null;
    } else {
      // When several comments cover the element, only the first one decides the colour.
      CommentEntry commentEntry = comments.get(0);
      highlightColor = commentManager.highlightFor(commentEntry.getAuthor());
    }
  }
}
