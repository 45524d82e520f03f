/*
 * Builds an ActionButton that carries a popup menu, handled by a PopupMenuDragHandler registered
 * for mouse, motion and action events. The factory methods differ only in whether the button
 * reserves a fixed, chevron-sized width and in their hoverExpand default. build calls the popup
 * factory once per button and attaches one handler instance as all three listeners. The setIcon
 * override passes the chevron icon to the superclass whatever icon it is given.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A button with an icon, where pressing takes an action and dragging away pops open a menu of choices.
 */
final public class PopupActionButton extends ActionButton
{
    static {
        new QuadFunction<Supplier<JPopupMenu>, LorvoriaAction, Boolean, UIOptions, JComponent>() {
            @Override
            public JComponent apply(final Supplier<JPopupMenu> popup, final LorvoriaAction action, final Boolean hoverExpand, final UIOptions uiOptions) {
                return PopupActionButton.create(action, uiOptions, popup, hoverExpand);
            }
        };
    }

    /**
     * When true, getPreferredSize keeps the superclass height but fixes the width to the chevron's
     * width plus 3.
     */
    private final boolean reserveIconWidth;

    private PopupActionButton(final LorvoriaAction action, final UIOptions uiOptions, final Boolean hoverExpand, final boolean reserveIconWidth) {
        super(action, uiOptions, DialogConstants.defaults, hoverExpand);

        this.reserveIconWidth = reserveIconWidth;
    }

    private static PopupActionButton build(final LorvoriaAction action, final UIOptions uiOptions, final Boolean hoverExpand, final Function<Unit, JPopupMenu> makePopup, final boolean reserveIconWidth) {
        final PopupActionButton result;
        final JPopupMenu jpmPopup;
        final PopupMenuDragHandler popupDragHandler;
        final Icon smallIcon;

        jpmPopup = makePopup.apply(Unit.INSTANCE);

        result = new PopupActionButton(action, uiOptions, hoverExpand, reserveIconWidth);

        smallIcon = (Icon)action.getValue(Action.SMALL_ICON);
        // This parses as (reserveIconWidth or an icon is present) ? smallIcon : empty icon, so a
        // fixed-width button with no small icon passes null; the setIcon override then substitutes
        // the chevron either way.
        result.setIcon(reserveIconWidth || smallIcon != null ? smallIcon : EditorIcons.getEmptyIcon());

        popupDragHandler = new PopupMenuDragHandler(action, jpmPopup, result);
        result.addMouseListener(popupDragHandler);
        result.addMouseMotionListener(popupDragHandler);
        result.addActionListener(popupDragHandler);

        return result;
    }

    public static PopupActionButton create(final LorvoriaAction action, final UIOptions uiOptions, final Function<Unit, JPopupMenu> makePopup, final Boolean hoverExpand) {
        return build(action, uiOptions, hoverExpand, makePopup, false);
    }

    public static PopupActionButton createFixedWidth(final LorvoriaAction action, final UIOptions uiOptions, final Function<Unit, JPopupMenu> makePopup, final Boolean hoverExpand) {
        return build(action, uiOptions, hoverExpand, makePopup, true);
    }

    public static PopupActionButton createWithDefaults(final LorvoriaAction action, final UIOptions uiOptions, final Function<Unit, JPopupMenu> makePopup) {
        // The defaults mean variable width with hoverExpand set to true.
        return create(action, uiOptions, makePopup, true);
    }

    // Overrides of JComponent.

    @Override
    public final Dimension getPreferredSize() {
        final Dimension result;

        result = super.getPreferredSize();

        if (reserveIconWidth) {
            // Example: a chevron 9 pixels wide gives a preferred width of 12, whatever the label
            // or action icon would need.
            return new Dimension(EditorIcons.getChevronIcon().getIconWidth() + 3, result.height);
        }

        return result;
    }

    // Overrides of AbstractButton.

    @Override
    public final void setIcon(final Icon icon) {
        // Both the mapping and the fallback yield the chevron, so a null icon and a non-null icon
        // end up the same.
        super.setIcon(Optional.ofNullable(icon).mapOr(new Function<Icon, Icon>() {
            @Override
            public Icon apply(final Icon i) {
                return EditorIcons.getChevronIcon();
            }
        }, EditorIcons.getChevronIcon()));
    }
}
