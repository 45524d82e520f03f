/*
 * Renders combo entries so that the closed display cell is a plain opaque label, with configurable
 * text for an empty selection, and each list row previews its font face. Rows come from the basic
 * renderer, which resets the font from the list on each call, so only actions carrying a fontface
 * value change it.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public final class FontFaceComboRenderer extends BasicComboBoxRenderer {

	/**
	 * Shown in the display cell when the value is null; createEmpty makes it the empty string.
	 */
	private final String nullText;

	public static FontFaceComboRenderer createEmpty() {
		return create("");
	}

    private FontFaceComboRenderer(String s) {
        super();
        nullText = s;
    }

    public static FontFaceComboRenderer create(String s)
    {
        return new FontFaceComboRenderer(s);
    }

    public final Component getListCellRendererComponent(JList list, Object value, 
    		int index, boolean isSelected, boolean cellHasFocus) {
        if(index == -1)
        {
            JList targetList = list;
            ComponentOrientation orientation = targetList.getComponentOrientation();
            JLabel label = ComponentFactory.createLabel(
        			orientation, 
        			value == null ? nullText : value.toString()
        	);
            label.setOpaque(true);
            return label;
        } else
        {
        	Font font;
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if((value instanceof LorvoriaAction) && (font = (Font)((Action)value).getValue("fontface")) != null && index != -1)
                comp.setFont(font.deriveFont(0, 14F));
            return comp;
        }
    }

}
