/*
 * A popup menu built lazily from groups of MenuAction: the groups are stored at construction and
 * turned into components only on the first setVisible call. Empty groups are dropped, each
 * remaining action is mapped to its component, and separator components from the supplier are
 * merged in before the list is added to the menu. The factory returns a Supplier that makes a
 * fresh menu over the same groups on each call.
 */
package app.editor;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class ContextMenu extends JPopupMenu
{
    /**
     * Holds the groups passed to this menu's constructor, and building
     * reads them from here.
     */
    private List<List<MenuAction>> menuItemGroups;
    /**
     * True until the first setVisible call builds the items; it is cleared there so later shows
     * reuse them.
     */
    private boolean needsBuild;
    private final Supplier<List<Component>> separatorProvider;
    private final Function<MenuAction, Component> componentMapper;
    private final Function<List<MenuAction>, Boolean> emptyGroupFilter;

    public static Supplier<JPopupMenu> factory(final List<List<MenuAction>> list)
    {
        return new Supplier<JPopupMenu>()
        {
            public final JPopupMenu get()
            {
                return new ContextMenu(list);
            }
        };
    }

    public final void setVisible(final boolean b)
    {
        // the menu items are built on first show
        if (needsBuild)
        {
            final List<List<MenuAction>> list = (List<List<MenuAction>>)(this.menuItemGroups);
            final Function<List<MenuAction>, Boolean> emptyGroupFilter = this.emptyGroupFilter;
            final Function<MenuAction, Component> componentMapper = this.componentMapper;
            final Supplier<List<Component>> separatorProvider = this.separatorProvider;
            final List<List<MenuAction>> list2 = list;
            // Empty groups are removed before mapping, so a group such as [] yields no components
            // and no separator of its own; the surviving components and the supplied separator
            // lists are combined and flattened into one list that populate adds to this menu.
            ComponentUtils.populate(this, ListFlattener.flatten(CollectionMapper.mapAll((Function) separatorProvider, Lists.mapNestedList(componentMapper, Lists2.filter(emptyGroupFilter, list2)))));
            needsBuild = false;
        }
        super.setVisible(b);
    }

    public ContextMenu(final List<List<MenuAction>> menuItemGroups)
    {
        super();
        // Building waits for setVisible, so constructing the menu creates no item components.
        this.needsBuild = true;
        this.separatorProvider = new Supplier<List<Component>>()
        {
            public final List<Component> get()
            {
                // A new JSeparator on each call, since a Swing component can have only one parent.
                return Collections.singletonList(new JSeparator());
            }
        };
        this.componentMapper = new Function<MenuAction, Component>()
        {
            public final Component apply(final MenuAction menuAction)
            {
                return menuAction.getComponent();
            }
        };
        this.emptyGroupFilter = new Function<List<MenuAction>, Boolean>()
        {
            public final Boolean apply(final List<MenuAction> list)
            {
                return !list.isEmpty();
            }
        };
        this.menuItemGroups = menuItemGroups;
        ComponentFactory.setup(this);
    }
}
