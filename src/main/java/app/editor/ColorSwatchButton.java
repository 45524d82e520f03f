package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Action;

/**
 * Toolbar button that draws a colour swatch taken from its action's "color" value.
 */
public final class ColorSwatchButton extends ToolbarButton {

    private Color color;

    /**
     * Configures a button with the given LorvoriaAction to be used in a JToolbar.
     *
     * @param eaction the action to configure the button with that should be a ColorChooserAction
     */
    public ColorSwatchButton(LorvoriaAction eaction) {
        super();
        setAction(eaction);
    }

    /**
     * Extracts the color property from the given action in order to know which color to use for rendering the swatch.
     *
     * @param action the action to configure the button with that should be a ColorChooserAction
     */
    @Override
    protected final void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        // Runs whenever the action is set. A "color" value that is not a Color throws
        // ClassCastException.
        this.color = (Color) action.getValue("color");
        final String name = (String) action.getValue(Action.NAME);

        // Without a colour, the action's name is shown as text instead of a swatch.
        if (this.color == null) {
            setText(name);
        }
    }

    /**
     * Paints the button, rendering the swatch, if one was defined based on the value of the color property attribute
     * in the action.
     *
     * @param g the graphics to paint upon.
     */
    @Override
    public final void paint(Graphics g) {
        super.paint(g);

        if (this.color != null) {
            // The swatch size passed is 6 px less than the button's, e.g. 18 by 18 for a 24 by 24
            // button.
            GraphicsUtil.drawShadowBox(g, getWidth() - 6, getHeight() - 6, Color.black, color);
        }
    }
}
