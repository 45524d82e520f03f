package app.editor;

import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * This class represents a grid-like popup menu. The responsibility of building the UI components
 * of this menu is delegated to {@link #componentFactory}.
 */
public final class GridPopupMenu2 extends JPopupMenu {
    private final UIOptions owner;
    private final List<List<Action2>> buttonRows;

    // Builds the menu contents once, on the first call.
    private final SideEffect refresher = Memoizers.memoizeThunk(new SideEffect() {
        // Memoized, so the buttons are built once per menu; later setVisible calls, including
        // hiding, reuse them.
        @Override public void runEffect() {
            final InsetsLayout layout = InsetsLayout.create().withInsets(3, 6, 3, 6);

            final List<JComponent> components;
            // Each row becomes its own capsule group, then all groups are flattened into one
            // component list for the grid.
            MenuItemListeners.install(components = ListFlattener.flatten(Lists.mapList(componentFactory, buttonRows)));

            final int maxDim = GridPopupMenu2.this.owner.overrideToolbarButtonDimension.height;

            final JComponent b;
            ComponentFactory.configure(b = ComponentFactory.createPanel(GridPopupMenu2.this.owner.useLorvoriaLookAndFeel));
            b.setBorder(BorderFactory.createEmptyBorder());
            b.setOpaque(false);
            // Rows are fixed at 2, so GridLayout derives the column count and ignores the 3; seven
            // components give four columns. The vertical gap equals the owner's toolbar button
            // height override.
            b.setLayout(new GridLayout(2, 3, 0, maxDim));

            for (final JComponent component : components)
                b.add(component);

            layout.apply(GridPopupMenu2.this, b);
        }
    });

    /**
     * Declared after refresher but used only when refresher runs, after construction, so both it
     * and owner are set by then.
     */
    private final Function<List<Action2>, List<JComponent>> componentFactory = new Function<List<Action2>, List<JComponent>>() {
        @Override public List<JComponent> apply(final List<Action2> actions) {
            return ComponentGrouper.buildGroups(Collections.singletonList(actions),
                    false, GridPopupMenu2.this.owner, CapsuleStyleScheme.forComponent(GridPopupMenu2.this),
                    SegmentStyle.SEGMENTED_CAPSULE, false, DialogConstants.defaults);
        }
    };

    /**
     * Creates and returns a JPopupMenu.
     * @param owner {@link UIOptions} object.
     * @param actions A list of Action2 objects for each button on the popup.
     * @return The popup menu.
     */
    public static GridPopupMenu2 create(final UIOptions owner, final List<List<Action2>> actions) {
        final GridPopupMenu2 popupMenu;
        ComponentFactory.configure(popupMenu = new GridPopupMenu2(owner, actions));
        popupMenu.setLayout(new GridBagLayout());
        return popupMenu;
    }

    /**
     * Returns a supplier that creates a new popup menu on each call.
     * @param owner {@link UIOptions} object.
     * @param actions A list of Action2 objects for each button on the popup.
     * @return The popup menu supplier.
     */
    public static  Supplier<JPopupMenu> createSupplier(final UIOptions owner,
                                                       final List<List<Action2>> actions) {
        // Each get builds a new menu, and each new menu does its own one-time build.
        return new Supplier<JPopupMenu>() {
            @Override
            public JPopupMenu get() {
                return create(owner, actions);
            }
        };
    }

    private GridPopupMenu2(final UIOptions owner, final List<List<Action2>> buttonRows) {
        super();
        this.owner = owner;
        this.buttonRows = buttonRows;
    }

    @Override public void setVisible(final boolean visible) {
        // Builds contents before the first show. This must stay ahead of super.setVisible so the
        // menu is never shown empty.
        this.refresher.runEffect();
        super.setVisible(visible);
    }

}
