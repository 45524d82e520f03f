/*
 * Draws LorvoriaAction entries for a combo list in three shapes. The closed combo's display cell
 * (index -1) is abbreviated text, style headings are centred text between black rules, and
 * ordinary entries are a label in the action's own font and colours beside its icon. Each result
 * is placed into one reused grid panel.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * Renders LorvoriaAction entries. Every call returns the same shared container, so a component from
 * an earlier call must not be kept.
 */
public final class ActionListCellRenderer implements ListCellRenderer {

	private static final Color background = Color.WHITE;
	private static final Color foreground = Color.BLACK;
    /**
     * Optional wrapped renderer; when present, it draws the index -1 cell in place of the plain
     * label.
     */
    private final Optional<ListCellRenderer> rendererHolder;
    private final JPanel containerPanel = new JPanel(new GridLayout());
    
    public ActionListCellRenderer(Optional<ListCellRenderer> optRenderer0)
    {
        this.rendererHolder = optRenderer0;
    }

    public final Component getListCellRendererComponent(JList list, Object value, int index, 
	    boolean isSelected, boolean hasFocus)
    {
		ComponentOrientation orient = list.getComponentOrientation();
		// Values that are not actions, including null, are drawn as a placeholder action named
		// Normal.
		LorvoriaAction lorvoriaAction = (value instanceof LorvoriaAction) ? 
			(LorvoriaAction)value : 
			    new LorvoriaAction("Normal");
		
        String text = lorvoriaAction.getText();
        // Cell text is cut to at most 40 characters; the tooltip below allows 200.
        String s = TextUtils.abbreviate(text, 40);
        Component comp;
        if(index == -1)
        {
            RendererCallback rendUpdate = new RendererCallback(list, s, index, isSelected, hasFocus);
            
            ComponentOrientation orient0 = orient;
            String s0 = s;
            Optional<ListCellRenderer> holder = this.rendererHolder;
            JLabel label = ComponentFactory.createLabel(orient0, s0);
            label.setBackground(background);
            label.setOpaque(true);
            // mapOr hands the wrapped renderer to RendererCallback with the abbreviated text;
            // without a wrapped renderer, the white opaque label is used.
            comp = (Component) holder.mapOr(rendUpdate, label);
        } else
        {
            // Identity check: only the Boolean.TRUE instance marks a heading; a separately created
            // true Boolean would not.
            if(Boolean.TRUE == lorvoriaAction.getValue("IS_STYLE_HEADING"))
            {
                String s0 = s;
                ComponentOrientation orient0 = orient;
                JPanel panel = createPanel(orient);
                // One pixel of empty space outside a two-pixel black rule, above and below the
                // text.
                panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0), BorderFactory.createMatteBorder(2, 0, 2, 0, Color.BLACK)));
                JPanel panel0 = panel;
                JLabel label = ComponentFactory.createLabel(orient0, s0);
                // 0 is SwingConstants.CENTER for both text position and alignment.
                label.setHorizontalTextPosition(0);
                label.setHorizontalAlignment(0);
                panel0.add(label, "Center");
                comp = panel0;
            } else
            {
				String s0 = s;
				String s1 = text;
				boolean isSelected0 = isSelected;
				LorvoriaAction lorvoriaAction0 = lorvoriaAction;
				ComponentOrientation orient0 = orient;
				JList list0 = list;
				String tooltipText = s0;
				LorvoriaAction ephAction0 = lorvoriaAction0;
				JLabel fontLabel = ComponentFactory.createLabel(orient0, tooltipText);
				fontLabel.setFont(ephAction0.getFont());
				// Keeps the label's natural width but fixes the row height at 33 pixels whatever
				// the font size.
				fontLabel.setPreferredSize(new Dimension(fontLabel.getPreferredSize().width, 33));
				
				Color c = (Color)ephAction0.getValue("foregroundcolor");
				Color textColor = (Color) Optional.ofNullable(c).orElse(foreground);
				fontLabel.setForeground(textColor);
				
				JLabel lbl2 = ComponentFactory.createIconLabel(lorvoriaAction.getIcon());
				String s4 = s1;
				ComponentOrientation orient1 = orient0;
				JList list1 = list0;
				JPanel panel;
                (panel = createPanel(orient1)).setToolTipText(TextUtils.abbreviate(s4, 200));
                
                // Selection shows as a three-pixel frame in the list's selection colour around a
                // thin grey line; unselected rows get a white frame.
                Color borderColor = isSelected0 ? list1.getSelectionBackground() : background;
				Border outerBorder = BorderFactory.createLineBorder(borderColor, 3);
				Border innerBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1);
				panel.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
                // The action's backgroundcolor and foregroundcolor values override the white and
                // black defaults.
                Color bgColor = (Color)lorvoriaAction.getValue("backgroundcolor");
                panel.setBackground((Color) Optional.ofNullable(bgColor).orElse(background));
                JPanel panel0 = panel;
                panel.add(fontLabel, "Center");
                // After is the line-end side, so the icon follows the component orientation.
                panel0.add(lbl2, "After");
                panel0.setBackground((Color) Optional.ofNullable(bgColor).orElse(background));
                comp = panel0;
           }
        }
        JPanel container = containerPanel;
        // Clearing first leaves the shared panel holding only the current cell's component.
        container.removeAll();
        container.add(comp);
        return containerPanel;
    }

	private static JPanel createPanel(ComponentOrientation orientation)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setComponentOrientation(orientation);
		panel.setOpaque(true);
		return panel;
	}
}
