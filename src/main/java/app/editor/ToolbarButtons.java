/*
 * Creates the chevron buttons used as combo arrows: a toolbar variant with a one-pixel divider and
 * a gradient background, and a plain variant with an empty border. Both share createButton, whose
 * custom UI picks the icon by state, lets the supplied painter draw the background, then draws the
 * icon at a position from Positioner. The width is the chevron's width plus a variant-specific
 * extra, and the height is the button's preferred height.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonUI;

public final class ToolbarButtons {
    /**
     * Gradient colour pairs; the toolbar painter chooses between them by the model's pressed
     * state.
     */
    static final HtmlAttribute<Color, Color> pressedPairs =
            HtmlAttribute.of(new Color(0xf6f6f6), new Color(0xf2f2f2));
    static final HtmlAttribute<Color, Color> hoverPairs =
            HtmlAttribute.of(new Color(0xcecece), new Color(0xd2d2d2));

    private static Icon icon = EditorIcons.getChevronIcon();
    private static Icon disabledIcon = EditorIcons.getChevronDisabledIcon();
    private static final Color backgroundColor = Color.WHITE;
    private static final Color disabledColor = StyledComboBoxUI.disabledBackground;

    public static JButton createToolbarButton(final boolean paintBorder) {
        return createButton(9, paintBorder ?
                BorderFactory.createMatteBorder(0, 0, 0, 1, StyledComboBoxUI.borderColor) :
                BorderFactory.createMatteBorder(0, 1, 0, 0, StyledComboBoxUI.borderColor),
                new TriConsumer<Graphics2D, MathUtil, ButtonModel>() {
            @Override
            public final void consume(Graphics2D g, MathUtil size, ButtonModel model) {
                // The gradient runs vertically, from the first colour at the top to the second at
                // the full button height.
                final HtmlAttribute<Color, Color> pair = model.isPressed() ? hoverPairs : pressedPairs;

                g.setPaint(new GradientPaint(0, 0, pair.first, 0, size.height(), pair.second));
                GraphicsUtil.fillRect(g, 0, 0, size.width(), size.height());
            }
        });
    }

    public static JButton createPlainButton() {
        return createButton(4, BorderFactory.createEmptyBorder(), DefaultConsumer.get());
    }

    private static JButton createButton(
            final int extraWidth, Border border, final TriConsumer<Graphics2D, MathUtil, ButtonModel> painter) {
        final JButton button = ComponentFactory.createButton();

        // Sized from the shared chevron icon, not from the icon shown at paint time.
        MathUtil iconSize = IconSize.of(icon);

        button.setUI(new BasicButtonUI() {
            @Override
            protected final void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
                Graphics2D g2d = (Graphics2D) g;

                MathUtil size = MathUtil.of(c.getSize());

                Icon currentIcon;

                JButton button;
                ButtonModel model = (button = (JButton) c).getModel();

                // Disabled takes precedence over pressed; because the pressed icon is the same
                // chevron, the pressed look comes only from the painter.
                if (model.isEnabled()) {
                    if (model.isPressed()) {
                        currentIcon = button.getPressedIcon();
                    } else {
                        currentIcon = button.getIcon();
                    }
                } else {
                    currentIcon = button.getDisabledIcon();
                }

                // The background is painted inside paintIcon, before the icon, so the icon stays
                // on top.
                painter.consume(g2d, size, model);

                Positioner positioner = Positioner.of(
                        size, IconSize.of(currentIcon));

                GraphicsUtil.paintIconAt(button, g2d, currentIcon, positioner.location());
            }

            @Override
            public final void paint(Graphics g, JComponent c) {
                JButton button;
                // Re-evaluated on every paint so the background follows the enabled state.
                Color color = (button = (JButton) c).getModel().isEnabled() ? backgroundColor : disabledColor;
                button.setBackground(color);

                super.paint(g, c);
            }
        });

        button.setIcon(icon);
        button.setPressedIcon(icon);
        button.setDisabledIcon(disabledIcon);
        button.setBackground(backgroundColor);
        button.setBorder(border);

        // A chevron 7 pixels wide gives 16 pixels for the toolbar button and 11 for the plain one.
        ComponentUtils.applySize(button, new Dimension(iconSize.width() + extraWidth, button.getPreferredSize().height));

        return button;
    }
}
