/*
 * Utilities for combo popups: picking the action with the widest rendered name, dropping heading
 * entries from a style list, and replacing a combo's popup with a WidthAdjustingComboPopup. The
 * replacement reaches into private BasicComboBoxUI fields and methods by reflection. It tears down
 * the UI's components and listeners, swaps in the popup and its list, then builds them up again.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.FontMetrics;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class ComboPopups {
    private static final Log log = LogFactory.getLog(ComboPopups.class);

    private ComboPopups() {
    }

    /**
     * Returns the first action with the strictly greatest name width, so ties keep the earlier
     * one; an empty list, or names that all measure zero, gives null.
     */
    static LorvoriaAction widestAction(List<LorvoriaAction> actions, FontMetrics fontMetrics) {
        int widest = 0;
        LorvoriaAction style = null;
        for (LorvoriaAction action : actions) {
            String name = (String) action.getValue(Action.NAME);
            int width = fontMetrics.stringWidth(name);

            if (width > widest) {
                widest = width;
                style = action;
            }
        }

        return style;
    }

    public static List<LorvoriaAction> filterStyles(List<LorvoriaAction> actions) {
        // Keeps non-null actions that have no IS_STYLE_HEADING value; StylesDropDown measures this
        // result to choose its prototype.
        return Lists2.filter(new Function<LorvoriaAction, Boolean>() {
            @Override
            public final Boolean apply(LorvoriaAction object) {
                LorvoriaAction action;
                return (action = (LorvoriaAction) object) != null &&
                        action.getValue("IS_STYLE_HEADING") == null;
            }
        }, actions);
    }

    /**
     * Swaps in a WidthAdjustingComboPopup through private BasicComboBoxUI members; the ui must be a
     * BasicComboBoxUI. Any reflection failure is logged and leaves the combo with its old popup.
     */
    public static void installPopup(JComboBox dropDown) {
        try {
            ComboBoxUI ui = dropDown.getUI();

            Field popupField = Reflections.getAccessibleField(BasicComboBoxUI.class, "popup");
            Field listBoxField = Reflections.getAccessibleField(BasicComboBoxUI.class, "listBox");

            WidthAdjustingComboPopup popup;
            ComponentFactory.configure(popup = new WidthAdjustingComboPopup(dropDown));

            // Uninstalling first detaches the old popup's components and listeners from the combo
            // before the fields are overwritten.
            invokeMethod(ui, "uninstallComponents");
            invokeMethod(ui, "uninstallListeners");
            popupField.set(ui, popup);
            // listBox is pointed at the new popup's list so the UI stops referring to the old one.
            listBoxField.set(ui, popup.getList());

            invokeMethod(ui, "installListeners");
            invokeMethod(ui, "installComponents");
        } catch (NoSuchFieldException e) {
            log.warn("Error installing popup", e);
        } catch (IllegalAccessException e) {
            log.warn("Error installing popup", e);
        } catch (NoSuchMethodException e) {
            log.warn("Error installing popup", e);
        } catch (InvocationTargetException e) {
            log.warn("Error installing popup", e);
        } catch (InaccessibleObjectException e) {
            // InaccessibleObjectException comes from setAccessible when module rules deny access
            // to the private members.
            log.warn("Error installing popup", e);
        }
    }

    private static void invokeMethod(ComboBoxUI obj, String methodName) throws
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The method is looked up on BasicComboBoxUI, but invoke still dispatches to any override
        // in the UI's own class.
        Method method = BasicComboBoxUI.class.getDeclaredMethod(methodName);
        method.setAccessible(true);
        method.invoke(obj);
    }
}
