/*
 * Shows the path from the outermost meaningful ancestor down to the selected element as a row of
 * buttons. Selection events from the broadcaster rebuild the row, reusing existing buttons where
 * possible. Clicking a button, or opening its popup menu, broadcasts a selection of the element
 * stored on that button. The documentNavigatorNewUI option picks the style: PathButtons drawn as
 * joined arrows, or HighlightButtons otherwise. When empty, the bar holds a vertical strut so its
 * height stays the same.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Breadcrumb-style element navigator. Each button represents one ancestor of the selected
 * element; clicking one broadcasts a selection event for it.
 */
public final class ElementPathBar extends JPanel implements EventListener, ActionListener, MouseListener {
    private final EditorContext editorContext;
    /**
     * Popup currently shown for a button; set in showPopup and dropped whenever the row is rebuilt
     * or emptied.
     */
    private JPopupMenu popup;
    /**
     * One menu, built from the action handler's menu groups, reused for every button.
     */
    private final GroupedPopupMenu dispatcher;
    private final LabelFormatter labelFormatter;
    private final UIOptions config;

    public ElementPathBar(EditorContext context, Editor editor, boolean useCapsule) {
        editorContext = context;
        labelFormatter = editorContext.getLabelFormatter();
        dispatcher = new GroupedPopupMenu(editorContext.getActionHandler().getMenuGroups());
        ComponentFactory.configure(this);
        // Axis 2 is BoxLayout.LINE_AXIS, so buttons follow the component orientation and run right
        // to left when that is set.
        setLayout(new BoxLayout(this, 2));
        config = UIOptionsFactory.optionsFor(context.getConfig().getRootItem(), DialogConstants.defaults);
        if (config.documentNavigatorNewUI) {
            // The toolbar background and a one-pixel top border are applied unless the capsule
            // style is both compatible with the editor and requested.
            if (!Platform.isCapsuleCompatible(editor) || !useCapsule) {
                setBackground(ToolBarBuilder.OSX_TOOLBAR_BACKGROUND_COLOR);
                setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(7566195)));
            }
            setOpaque(false);
        }
        // Must come after config is assigned: the overridden removeAll builds a sample button
        // through createButton, which reads config, to size the empty-bar strut.
        removeAll();
        editorContext.eventBroadcaster.addListener(this);
    }

    @Override
    public final void raiseEvent(TextEvent event) {
        // Command 30 empties the bar; command 207 carries the newly selected element as its extra
        // object. Any other command is ignored.
        switch (event.getActionCommand()) {
            case 30:
                rebuildButtons(null);
                break;
            case 207:
                rebuildButtons(event.getExtraObject());
                return;
            default:
                break;
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The element comes from the client property each button receives in rebuildButtons.
        broadcastSelection(((AbstractButton) event.getSource()).getClientProperty("elementRepresented"));
    }

    private void broadcastSelection(Object o) {
        // Command 208 announces the chosen element to the broadcaster's listeners.
        editorContext.eventBroadcaster.broadcastEvent(new TextEvent(this, 208, o, 0));
    }

    /**
     * Walks up from the element, skipping IMPLIED wrappers, and returns null at BODY or HTML so
     * the path stops below them.
     */
    private static Object findParentElement(Object o) {
        Element parentElement;
        for (parentElement = ((Element) o).getParentElement(); parentElement != null && parentElement.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED; parentElement = parentElement.getParentElement()) {
        }
        HTML.Tag tag;
        if ((tag = ElementUtils.getTag(parentElement)) != HTML.Tag.BODY && tag != HTML.Tag.HTML) {
            return parentElement;
        }
        return null;
    }

    private String labelFor(Object o) {
        Element element;
        String label;
        // Embedded elements are labelled by their src attribute, or by an empty label when it is
        // not a String; other elements use their name.
        if (ElementUtils.isEmbedded(element = (Element) o)) {
            Object attribute;
            label = (attribute = element.getAttributes().getAttribute(HTML.Attribute.SRC)) instanceof String ? (String) attribute : "";
        } else {
            label = element.getName();
        }
        return labelFormatter.format(label);
    }

    /**
     * Null clears the bar. Otherwise the ancestor list is built root first, existing
     * HighlightButtons are relabelled in order, surplus components are dropped, and new buttons
     * are appended for what remains. For example, an element E whose parent P sits directly in the
     * body gives [P, E]: two buttons, the second selected.
     */
    private void rebuildButtons(Object element) {
        Object current = element;
        if (element == null) {
            removeAll();
            revalidate();
            repaint();
            return;
        }
        if (popup != null) {
            // Any open popup is hidden and dropped before the row changes.
            popup.setVisible(false);
            popup = null;
        }
        List ancestors = new ArrayList();
        for (; current != null; current = findParentElement(current)) {
            // Inserting at index 0 puts the outermost ancestor first and the selected element
            // last.
            ancestors.add(0, current);
        }
        Iterator iterator = ancestors.iterator();
        int needsStrut = 0;
        int changed = 0;
        // Reuse existing buttons for the leading ancestors and drop everything else
        for (int index = 0; index < getComponentCount(); index++) {
            needsStrut = 0;
            Component component;
            // JLabels stay in place and do not use up an ancestor.
            if (!((component = getComponent(index)) instanceof JLabel)) {
                if (component instanceof HighlightButton) {
                    if (iterator.hasNext()) {
                        Object item = iterator.next();
                        HighlightButton highlight;
                        (highlight = (HighlightButton) component).setText(labelFor(item));
                        highlight.putClientProperty("elementRepresented", item);
                        // Only the button for the last ancestor, the selected element, is marked
                        // selected.
                        highlight.setSelected(!iterator.hasNext());
                        needsStrut = 1;
                    } else {
                        // Removing shifts later components left, so the index steps back to
                        // examine the same slot again.
                        remove(index);
                        index--;
                        changed = 1;
                    }
                } else {
                    // Any component that is neither a JLabel nor a HighlightButton, struts
                    // included, is removed.
                    remove(index);
                    index--;
                    changed = 1;
                }
            }
        }
        while (iterator.hasNext()) {
            // The strut flag reflects only the last component visited in the loop above.
            if (needsStrut != 0) {
                add(Box.createHorizontalStrut(4));
            }
            Object item = iterator.next();
            boolean isLast = !iterator.hasNext();
            Object copy = item;
            ElementPathBar panel = this;
            AbstractButton button;
            (button = panel.createButton(panel.labelFor(copy), isLast)).setComponentOrientation(panel.getComponentOrientation());
            button.setSelected(isLast);
            button.setFocusable(false);
            // The panel handles both clicks and popup triggers for every button it creates.
            button.addActionListener(panel);
            button.putClientProperty("elementRepresented", copy);
            button.addMouseListener(panel);
            panel.add(button);
            changed = 1;
        }
        // Layout is redone only when components were added or removed; repaint always runs because
        // reused buttons may carry new text.
        if (changed != 0) {
            revalidate();
        }
        repaint();
    }

    /**
     * PathButton gets the last flag for its pointed shape; HighlightButton takes only the label.
     */
    private AbstractButton createButton(String label, boolean isLast) {
        if (config.documentNavigatorNewUI) {
            return new PathButton(label, isLast);
        }
        return new HighlightButton(label);
    }

    /**
     * Also detaches and hides any popup, then adds a vertical strut as tall as an empty-label
     * button so the empty bar keeps its height.
     */
    @Override
    public final void removeAll() {
        super.removeAll();
        ElementPathBar panel = this;
        if (popup != null) {
            panel.popup.setInvoker((Component) null);
            panel.popup.setVisible(false);
            panel.popup = null;
        }
        add(Box.createVerticalStrut(panel.createButton("", false).getPreferredSize().height));
    }

    /**
     * Unbounded in both directions, so a container that honours maximum sizes may stretch the bar
     * freely.
     */
    @Override
    public final Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * The event is converted to panel coordinates because the menu is shown relative to the panel,
     * and the button's element is broadcast as the selection before the menu opens.
     */
    private void showPopup(MouseEvent event) {
        AbstractButton source;
        MouseEvent converted = SwingUtilities.convertMouseEvent(source = (AbstractButton) event.getSource(), event, this);
        broadcastSelection(source.getClientProperty("elementRepresented"));
        popup = dispatcher;
        if (popup != null) {
            popup.show(this, converted.getX(), converted.getY());
        }
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    /**
     * Popup triggers are checked on both press and release because platforms differ on which of
     * the two reports the trigger.
     */
    @Override
    public final void mousePressed(MouseEvent event) {
        if (event.isPopupTrigger()) {
            showPopup(event);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
            showPopup(event);
        }
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }
}
