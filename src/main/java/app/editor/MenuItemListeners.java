/*
 * Adds to every EditorMenuItem in the list a shared listener that clears the default menu
 * selection path, closing open menus once an item is chosen; other components are ignored.
 */
package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.MenuSelectionManager;

public final class MenuItemListeners {
    /**
     * One listener instance serves every installed item.
     */
    private static final ActionListener clearSelection = new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }
    };
    private final static Function<JComponent, Optional<EditorMenuItem>> castToMenuItem = Optionals.castFunction(EditorMenuItem.class);


    public static void install(final List<JComponent> states) {
        for (final EditorMenuItem state : Lists.flatMapList(castToMenuItem, states)) {
            state.addActionListener(clearSelection);
        }
    }
}
