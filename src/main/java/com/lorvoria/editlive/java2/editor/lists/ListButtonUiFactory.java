/*
 * Builds Swing toggle-button and menu-item UI delegates that share one painting routine for
 * list-style buttons. Each factory returns a delegate that owns its own ButtonPainter, sized by
 * the given MathUtil. installUI binds the painter to the component, uninstallUI unbinds it, and
 * paint hands all drawing to paint2 without calling the basic paint method. The painter fills a
 * white box, then draws either the button's icon or its action name as wrapped, centred text.
 * Last, it strokes an outline whose style depends on selection and on the subscription that bind
 * stored.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Cell;
import app.editor.Consumer;
import app.editor.Fonts;
import app.editor.GraphicsHints;
import app.editor.GraphicsUtil;
import app.editor.HtmlAttribute;
import app.editor.ImageSize;
import app.editor.ImageUtils;
import app.editor.IntRect;
import app.editor.MathUtil;
import app.editor.Optional;
import app.editor.Positioner;
import app.editor.Property;
import app.editor.Subscription;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.basic.BasicMenuItemUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public final class ListButtonUiFactory {
    /**
     * Keeps at most one subscription in state at a time: bind replaces it, unbind clears it, and
     * paint2 reads it to choose the outline.
     */
    static final class ButtonPainter {
        private final Cell<Optional<Subscription>> state = Cell.of(Optional.<Subscription>empty());
        /**
         * Size of the painted box, which Positioner places inside the button's current size on
         * every paint.
         */
        private final MathUtil size;
        private ButtonPainter(MathUtil size) {
            this.size = size;
        }
        /**
         * Subscribes to the button with a listener whose only work is to request a repaint, so
         * each event the subscription delivers redraws the button through paint2; calling bind
         * again overwrites the stored subscription.
         */
        public void bind(final AbstractButton button) {
            state.set(Optional.of(
                Subscription.subscribe(
                    button,
                    new Consumer() {
                        public final void consume(Object ev) {
                            button.repaint();
                        }
                    }
                )
            ));
        }
        /**
         * Empties the cell, after which paint2 falls back to the plain outline unless the button
         * is selected.
         */
        public void unbind() {
            state.set(Optional.<Subscription>empty());
        }
        public void paint2(Graphics g, AbstractButton b) {
            final ButtonPainter painter = this;
            final Graphics2D g2 = (Graphics2D) g;
            final AbstractButton button = b;
            // Bounds are recomputed from the button's size on each paint, so a resized button
            // needs no extra handling.
            final IntRect bounds = Positioner.position(MathUtil.of(button.getSize()), painter.size);
            GraphicsUtil.fillBox(g2, bounds, Color.white);
            final IntRect rect = bounds;
            final Graphics2D target = g2;
            final AbstractButton buttonRef = button;
            Icon icon;
            if ((icon = button.getIcon()) == null) {
                // Requires the button to have an Action whose Name value is a String; spaces
                // become carriage returns before the text is measured into lines.
                final String label = ((String)buttonRef.getAction().getValue("Name")).replace(' ', '\r');
                final Font font = Fonts.getSmallFont();
                final MathUtil contentSize = rect.getSize();
                final Color black = Color.black;
                final Font textFont = font;
                final Color textColor = black;
                final String text = label;
                final MathUtil textSize = contentSize;
                final BufferedImage textImage;
                // The text is first drawn into a translucent image as large as the whole content
                // box, so lines are laid out against the full width and height.
                final Graphics2D textGraphics = (Graphics2D) (textImage = ImageUtils.createBufferedImage(contentSize.getWidth(), textSize.getHeight(), Transparency.TRANSLUCENT)).getGraphics();
                textGraphics.setColor(textColor);
                textGraphics.setFont(textFont);
                GraphicsHints.applyDesktopHints(textGraphics);
                final AttributedString attributed = new AttributedString(text);
                attributed.addAttribute(TextAttribute.FONT, textFont);
                final AttributedCharacterIterator iterator = attributed.getIterator();
                final FontRenderContext fontRenderContext = textGraphics.getFontRenderContext();
                final LineBreakMeasurer measurer = new LineBreakMeasurer(iterator, fontRenderContext);
                measurer.setPosition(iterator.getBeginIndex());
                float top = 0;
                float bottom = 0;
                // Each pass takes the next line that fits the box width; top starts at 0 and after
                // each line moves to 8 pixels below that line's baseline, while bottom keeps the
                // descent line of the last line drawn.
                while (measurer.getPosition() < iterator.getEndIndex()) {
                    final TextLayout layout = measurer.nextLayout(textSize.getWidth());
                    final float advance = layout.getAdvance();
                    final float baseline = top + layout.getAscent();
                    // Centres each line horizontally: with a box width of 80 and a line advance of
                    // 50, the line starts at x = 15.
                    layout.draw(textGraphics, (textSize.getWidth() - advance) / 2, baseline);
                    bottom = baseline + layout.getDescent();
                    top = baseline + 8;
                }
                // Rounds the used height up, so a bottom of 37.2 gives 38 rows; the copy below
                // crops the text image to that height so the positioner places only the drawn
                // lines.
                final int textHeight = (int) Math.ceil(bottom);
                final int textWidth = textSize.getWidth();
                final BufferedImage paddedImage;
                ((Graphics2D)(paddedImage = ImageUtils.createBufferedImage(textWidth, textHeight, textImage.getTransparency())).getGraphics()).drawImage(textImage, 0, 0, null);
                final IntRect placed = Positioner.position(rect, ImageSize.of(paddedImage));
                target.drawImage(paddedImage, placed.getX(), placed.getY(), null);
            } else {
                GraphicsUtil.paintIconAt(buttonRef, target, icon, rect.getPosition());
            }
            final IntRect outline = bounds;
            final Graphics2D outlineGraphics = g2;
            // Selection takes precedence and uses the pair with 4; otherwise a stored subscription
            // for which Subscription.ACTIVE yields true uses 3, and an empty cell or any other
            // result uses 1.
            final HtmlAttribute<String, Integer> attribute = button.isSelected() ? HtmlAttribute.of("#8CB1E6", 4)
                                          : painter.state.get().map(Subscription.ACTIVE).orElse(false) ? HtmlAttribute.of("#999999", 3)
                                          : HtmlAttribute.of("#aaaaaa", 1);
            GraphicsUtil.drawStrokedOutline(outlineGraphics, outline, attribute.first, attribute.second);
        }
    }

    /**
     * Each returned UI instance creates its own painter, so one UI object installed on several
     * buttons would share a single subscription cell.
     */
    public static BasicToggleButtonUI createToggleButtonUI(MathUtil size) {
        final MathUtil painterSize = size;
        return new BasicToggleButtonUI() {
            private final ButtonPainter painter = new ButtonPainter(painterSize);
            public final void installUI(JComponent component) {
                // super.installUI runs before the painter subscribes, and uninstallUI reverses the
                // order by unbinding before the basic teardown.
                super.installUI(component);
                painter.bind((AbstractButton)component);
            }
            public final void uninstallUI(JComponent component) {
                painter.unbind();
                super.uninstallUI(component);
            }
            public final void paint(Graphics g, JComponent jc) {
                painter.paint2(g, (AbstractButton) jc);
            }
        };
    }

    /**
     * Same wiring as the toggle-button UI, applied to menu items; the component must be an
     * AbstractButton for the casts in installUI and paint.
     */
    public static MenuItemUI createMenuItemUI(MathUtil size) {
        final MathUtil painterSize = size;
        return new BasicMenuItemUI() {
            private final ButtonPainter painter = new ButtonPainter(painterSize);
            public final void installUI(JComponent component) {
                super.installUI(component);
                painter.bind((AbstractButton)component);
            }
            public final void uninstallUI(JComponent component) {
                painter.unbind();
                super.uninstallUI(component);
            }
            public final void paint(Graphics g, JComponent jc) {
                painter.paint2(g, (AbstractButton) jc);
            }
        };
    }
}
