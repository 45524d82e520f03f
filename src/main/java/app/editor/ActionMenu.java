/*
 * Builds a JMenu driven by a LorvoriaAction whose popup comes from a caller-supplied factory
 * rather than from JMenu itself. The constructor sets the action and calls the factory once. It
 * then writes the popup into JMenu's private popupMenu field by reflection and wires the popup's
 * invoker and window listener, as JMenu does when it creates a popup of its own.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.lang.reflect.Field;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A menu controlled by an action, whose popup menu is supplied by a factory.
 */
public class ActionMenu extends MenuBase
{
    static private final Log LOG = LogFactory.getLog(ActionMenu.class);

    /**
     * Exposes create as a function of popup factory and action, for code that builds menu items
     * from actions.
     */
    public static final BiFunction<Function<Unit, JPopupMenu>, LorvoriaAction, JMenuItem> FACTORY = new BiFunction<Function<Unit, JPopupMenu>, LorvoriaAction, JMenuItem>() {
        @Override
        public JMenuItem apply(final Function<Unit, JPopupMenu> makePopup, final LorvoriaAction action) {
            return ActionMenu.create(makePopup, action);
        }
    };

    /**
     * Creates a new action menu controlled by the supplied action
     */
    public static ActionMenu create(final Function<Unit, JPopupMenu> makePopup, final LorvoriaAction action) {
        return new ActionMenu(action, makePopup);
    }

    private static Field f_popupField = Reflection.findField(JMenu.class, "popupMenu");
    private JPopupMenu jpmPopupMenu;

    // Replaces JMenu's own popup with the supplied one.
    private ActionMenu(final LorvoriaAction action, final Function<Unit, JPopupMenu> makePopup) {
        this.setAction(action);

        jpmPopupMenu = makePopup.apply(Unit.INSTANCE);

        try {
            // JMenu creates its own popup only while this field is null, so filling it here makes
            // the menu show the supplied popup.
            f_popupField.set(this, jpmPopupMenu);

            jpmPopupMenu.setInvoker(this);

            popupListener = createWinListener(jpmPopupMenu);
        } catch (Exception e) {
            LOG.error("Unable to create popup inside JMenu", e);
        }
    }
}
