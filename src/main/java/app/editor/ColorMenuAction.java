/*
 * Supplies the color choices for a menu from the first source that yields any: a menu-bar submenu
 * in the configuration matched to this menu's text, then a configured color palette, then the
 * built-in theme, shade and standard colors. Each color item is labelled with its color string,
 * carries the parsed Color under "color" and, when a listener is present, sends a command built
 * from commandId and that string; the closing default item sends the same command with a null
 * color.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.CommandFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColorMenuAction extends LorvoriaAction {
    /**
     * Built-in lists of 10, 50 and 10 colors, so the built-in menu holds 70 color items, two
     * separators and the default item.
     */
    private static final String[] THEME_COLORS = {"#ffffff", "#000000", "#FAF3E8", "#1F497D", "#5C83B4", "#C0504D", "#9DBB61", "#8066A0", "#4BACC6", "#F59D56"};
    private static final String[] SHADE_COLORS = {"#D8D8D8", "#7F7F7F", "#BBB6AE", "#C7D1DE", "#D6E0EC", "#EFD3D2", "#E6EED7", "#DFD8E7", "#D2EAF0", "#FCE6D4", "#BFBFBF", "#727272", "#A29D96", "#8FA4BE", "#ADC1D9", "#DFA7A6", "#CEDDB0", "#BFB2CF", "#A5D5E2", "#FACEAA", "#A5A5A5", "#595959", "#7D7974", "#57769D", "#84A2C6", "#CF7B79", "#B5CC88", "#9F8CB7", "#78C0D4", "#F7B580", "#8C8C8C", "#3F3F3F", "#575551", "#17365D", "#456287", "#903C39", "#758C48", "#604C78", "#388194", "#B77540", "#7F7F7F", "#262626", "#3E3C3A", "#0F243E", "#2E415A", "#602826", "#4E5D30", "#403350", "#255663", "#7A4E2B"};
    private static final String[] STANDARD_COLORS = {"#BA1419", "#ED1C24", "#FFC20E", "#FFF200", "#9DDA4E", "#22B14C", "#00B7EF", "#0072BC", "#2F3699", "#6F3198"};

    private final EventListener listener;
    private final int commandId;
    private final EditorConfig config;
    private final String menuName;

    public ColorMenuAction(EditorConfig config, EventListener listener, String text, Icon icon, int commandId) {
        super(text, icon);
        this.listener = listener;
        this.commandId = commandId;
        this.config = config;
        this.menuName = text;
    }

    @Override
    protected List<LorvoriaAction> createStaticSubItems() {
        // A color sub menu configured in the menu bar takes precedence over the palette.
        for (final Map<String, String> menuBar : config.getItemMaps("menuBar")) {
            // A "name" entry overrides XMLID as the key used to find this menu bar's submenus.
            String name = (String) menuBar.get("XMLID");
            name = menuBar.get("name") != null ? (String) menuBar.get("name") : name;

            // Finds that menu bar's submenu node matched against this menu's text; null moves on
            // to the next menu bar.
            Node subMenu = config.getNodeWithAttribute("menuBar." + name + ".subMenu", menuName);

            if (subMenu != null) {
                List<LorvoriaAction> lorvoriaActionList = new ArrayList<LorvoriaAction>();

                NodeList nl = subMenu.getChildNodes();

                // One StyleSheet parses every color string of this submenu.
                StyleSheet ss = new StyleSheet();
                Node item;
                for (int i = 0; i < nl.getLength(); i++) {
                    item = nl.item(i);
                    if (item.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    final String colorName = ((Element) item).getAttribute("name");
                    lorvoriaActionList.add(createColorItem(ss, colorName));
                }

                // A submenu with no element children is passed over; a non-empty one always ends
                // with the default item, whatever isShowMoreColors says.
                if (!lorvoriaActionList.isEmpty()) {
                    lorvoriaActionList.add(createDefaultItem());

                    return lorvoriaActionList;
                }
            }
        }

        List<LorvoriaAction> items = new ArrayList<LorvoriaAction>();

        Node colorPalette = config.getNode("wysiwygEditor.colorPalette");

        if (colorPalette == null) {
            // A single disabled action serves as both separators, so neither can be chosen.
            LorvoriaAction separator = new LorvoriaAction();
            separator.setEnabled(false);

            addColors(items, THEME_COLORS);
            items.add(separator);
            addColors(items, SHADE_COLORS);
            items.add(separator);
            addColors(items, STANDARD_COLORS);
        } else {
            NodeList nl = colorPalette.getChildNodes();

            StyleSheet ss = new StyleSheet();
            Node nm;
            for (int i = 0; i < nl.getLength(); i++) {
                // Only element nodes have attributes; text and comment nodes are skipped.
                if (nl.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;
                // Palette entries without a name attribute are skipped.
                nm = nl.item(i).getAttributes().getNamedItem("name");
                if (nm != null) {
                    items.add(createColorItem(ss, nm.getNodeValue()));
                }
            }

            // In the palette path the default item is added only when more colors are enabled; the
            // built-in path always adds it.
            if (!config.isShowMoreColors()) {
                return items;
            }
        }

        items.add(createDefaultItem());

        return items;
    }

    /**
     * Passes a null color, so the command this item sends carries no color.
     */
    protected LorvoriaAction createDefaultItem() {
        LorvoriaAction defaultItem = new LorvoriaAction(Messages.get(299));
        attachListener(null, defaultItem);
        return defaultItem;
    }

    private void addColors(List<LorvoriaAction> items, String[] colors) {
        StyleSheet ex = new StyleSheet();
        for (String color : colors) {
            items.add(createColorItem(ex, color));
        }
    }

    protected LorvoriaAction createColorItem(StyleSheet ss, String color) {
        LorvoriaAction tp = new LorvoriaAction(color);

        // With a null style sheet the item gets no "color" value; every caller in this class
        // passes one.
        if (ss != null) {
            tp.putValue("color", ss.stringToColor(color));
        }

        attachListener(color, tp);
        return tp;
    }

    private void attachListener(String color, LorvoriaAction tp) {
        // Without a listener the items are shown but send nothing.
        if (listener != null) {
            tp.addActionListener(ActionListenerAdapter.wrap(CommandFactory.createCommand(listener, commandId, color)));
        }
    }
}
