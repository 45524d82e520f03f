/*
 * Combo UI with a one-pixel line border and a white background. Its arrow button depends on the
 * ButtonStyle: a plain button for Bare, otherwise a toolbar button whose divider side follows the
 * arrow's position. Its popup is configured through ComponentFactory.
 */
package app.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.lang.reflect.Field;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public final class StyledComboBoxUI extends BasicComboBoxUI {
    public static final Color disabledBackground = new Color(0xf0f0f0);
    public static final Color borderColor = new Color(0xd7d7d7);

    private final ButtonStyle mode;

    private StyledComboBoxUI(ButtonStyle mode) {
        this.mode = mode;
    }

    public static StyledComboBoxUI create(ButtonStyle mode) {
        return new StyledComboBoxUI(mode);
    }

    @Override
    public final void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
        // The global default is swapped only for the super call and then put back, so other combos
        // keep their disabled colour; focus is never painted, because false is passed.
        Color color = (Color) UIManager.getDefaults().get("ComboBox.disabledBackground");

        setComboDisabledBackground(disabledBackground);
        super.paintCurrentValue(g, bounds, false);
        setComboDisabledBackground(color);
    }

    private static void setComboDisabledBackground(Color color) {
        UIManager.getDefaults().put("ComboBox.disabledBackground", color);
    }

    @Override
    protected final void installDefaults() {
        super.installDefaults();

        comboBox.setBorder(BorderFactory.createLineBorder(borderColor, 1));
        comboBox.setBackground(Color.white);

        // Clears squareButton on each field found; if none is found the default is kept, and
        // access failures are ignored.
        for (Field field : Reflections.findField(BasicComboBoxUI.class, "squareButton")) {
            try {
                field.set(this, Boolean.FALSE);
            } catch (IllegalAccessException e) {
            }
        }
    }

    @Override
    protected final JButton createArrowButton() {
        // Passed as paintBorder: true puts the divider on the button's right edge, false on its
        // left.
        boolean enabled = ComboLayout.arrowOnLeft(comboBox);

        return (mode == ButtonStyle.Bare) ?
                ToolbarButtons.createPlainButton() :
                ToolbarButtons.createToolbarButton(enabled);
    }

    @Override
    protected final ComboPopup createPopup() {
        ComboPopup popup;
        ComponentFactory.configure((Component) (popup = super.createPopup()));
        return popup;
    }
}
