/*
 * Builds the ordered and unordered list entries. Each is a split entry made from a main action, a
 * default action, a popup of checkable style menu items and a grid popup of fixed-size style
 * buttons. Choosing a style raises one event whose data is an attribute set holding the list tag
 * and a list-style-type. Items keep their selected state in step by listening for text events: one
 * event selects the items whose list type matches its data, and another clears them all. The two
 * spec methods hold the numeric ids that tell the two list kinds apart.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEvents;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerSupport;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.java2.editor.lists.ListButtonUiFactory;
import com.lorvoria.editlive.java2.editor.lists.ListStyleDefinition;
import com.lorvoria.editlive.java2.editor.lists.ListStyleOption;
import com.lorvoria.editlive.java2.editor.lists.ListStyleValue;
import com.lorvoria.editlive.java2.editor.lists.ListType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

/**
 * Menu module for ordered and unordered lists.
 *
 * @see MenuModule
 */

public final class ListMenu extends MenuModule {

    /**
     * When true, listAction leaves out the selection filter.
     */
    private final boolean singleLevel;
    /**
     * Makes each style option into a checkable toggle menu item with the option's menu icon. Its
     * action raises the list-type event for the option's definition. Every call builds a new
     * component and registers two more listeners through bindListTypes.
     */
    private final Function<ListStyleOption, JMenuItem> itemMenuMapper =
        new Function<ListStyleOption, JMenuItem>() {

            @Override
            public JMenuItem apply(ListStyleOption value) {
                final LorvoriaAction action = MenuItemBuilder.withListener(value.name, value.menuIcon,
                    listTypeConsumer(value.definition))
                    .selectable(TriState.TRUE).toggle()
                    .build();
                final JMenuItem item = MenuItemFactory.create(action);
                bindListTypes(action, value.definition);
                return item;
            }
        };
    /**
     * Makes each style option into a ListStyleItem button with the option's popup icon and the
     * popup UI. Unlike the menu mapper, it does not mark the action as a toggle, but it is still
     * bound so that the action's selected state follows the list events.
     */
    private final Function<ListStyleOption, JMenuItem> itemPopupMapper =
        new Function<ListStyleOption, JMenuItem>() {

            @Override
            public JMenuItem apply(ListStyleOption value) {
                final LorvoriaAction action = MenuItemBuilder.withListener(value.name, value.popupIcon,
                    listTypeConsumer(value.definition)).build();

                final ListStyleItem button = new ListStyleItem(action);
                button.setUI(ListButtonUiFactory.createMenuItemUI(ListStyleOption.POPUP_UI));
                // A non-opaque button lets the popup's own background show around its painted
                // parts.
                button.setOpaque(false);
                bindListTypes(action, value.definition);

                // fix the button to the same size in every direction
                final MathUtil size = ListStyleOption.POPUP_BUTTON_SIZE;
                final Component component = button;
                final Dimension dimension = size.getDimension();
                // GridBagLayout reads the minimum and preferred sizes. Setting all four sizes to
                // one Dimension stops the grid from stretching or shrinking a button.
                component.setSize(dimension);
                component.setMinimumSize(dimension);
                component.setMaximumSize(dimension);
                component.setPreferredSize(dimension);
                return button;
            }
        };
    /**
     * Each factory composes a style source with a mapper, so applying it to Unit gives a list of
     * components built by that mapper.
     */
    private final Function<Unit, List<JMenuItem>> unorderedMenus = listMenuOf(ListStyleOption.UNORDERED_STYLES);
    private final Function<Unit, List<JMenuItem>> orderedMenus = listMenuOf(ListStyleOption.ORDERED_STYLES);
    private final Function<Unit, List<JMenuItem>> unorderedPopups = listPopupOf(ListStyleOption.UNORDERED_STYLES);
    private final Function<Unit, List<JMenuItem>> orderedPopups = listPopupOf(ListStyleOption.ORDERED_STYLES);

    /**
     * Brings into sync the button model and the action on the list type actions.
     *
     * @param action The action to bind with the model.
     * @param listType The list type to bind with the action.
     */
    private void bindListTypes(final LorvoriaAction action, final ListStyleDefinition listType) {
        final ListType type = listType.getListType();

        // The event's extra object is compared by identity with this definition's list type. Items
        // of the matching type become selected and all others are cleared.
        bindListener(106, new Consumer<TextEvent>() {
            @Override
            public void consume(final TextEvent e) {
                action.setSelected(type == e.getExtraObject());
            }
        });

        // This event clears every bound item, whatever data it carries.
        bindListener(13, new Consumer<TextEvent>() {
            @Override
            public void consume(final TextEvent e) {
                action.setSelected(false);
            }
        });
    }

    private Function<Unit, List<JMenuItem>> listMenuOf(
        final Function<Unit, List<ListStyleOption>> defaultValue) {
        // Applies the menu mapper to each option that the style source yields.
        return Lists.composeListFunction(itemMenuMapper, defaultValue);
    }

    private Function<Unit, List<JMenuItem>> listPopupOf(
        final Function<Unit, List<ListStyleOption>> defaultValue) {
        // Same as listMenuOf, but with the popup button mapper.
        return Lists.composeListFunction(itemPopupMapper, defaultValue);
    }

    public ListMenu(ActionHandlerSupport actionHandler, MenuContext context, boolean singleLevel) {
        super(actionHandler, context);
        this.singleLevel = singleLevel;
    }

    @Override
    public Maybe<MenuEntry> forMenu(String name) {
        // Every name handled here registers listeners with the handler each time it is resolved,
        // through buildListAction or, for "proplist", the tag filter. The two default names give a
        // single list action without any popups.
        if ("unorderedlist".equals(name)) {
            return buildListMenu(unorderedSpec());
        } else if ("orderedlist".equals(name)) {
            return buildListMenu(orderedSpec());
        } else if ("defaultunorderedlist".equals(name)) {
            return Maybe.of(MenuEntries.forAction(buildListAction(unorderedSpec())));
        } else if ("defaultorderedlist".equals(name)) {
            return Maybe.of(MenuEntries.forAction(buildListAction(orderedSpec())));
        } else if ("proplist".equals(name)) {
            // List Properties (105), enabled while the caret is in a list item.
            final EnableInTagFilter inList = new EnableInTagFilter("li");
            // The tag filter is added to the handler's listeners before it joins the entry's
            // filters.
            addListener(inList);
            // The label is message 338 with an ellipsis appended. The entry has no icon and
            // carries the edit, context and in-list filters.
            return Maybe.of(MenuEntries.forAction(MenuItemBuilder.withOptionalIcon(Messages.getMessage(338) + "...", Maybe.<Icon>empty())
                .filters(editFilter, contextFilter, inList).onAction(ActionEvents.forEvent(textListener, 105)).build()));
        }
        return Maybe.empty();
    }

    private ListMenuSpec orderedSpec() {
        // Arguments, in order: name message id, icon, action event id, selected event id, sub ids,
        // default id, menu factory and popup factory. Each kind's sub ids hold 13 plus the other
        // kind's selected event id: here 15, which is the unordered kind's selected id.
        return ListMenuSpec.create(
            288,
            EditorIcons.getOrderedListIcon(),
            64,
            14,
            new int[]{
                13,
                15
            },
            79,
            orderedMenus,
            orderedPopups);
    }

    /**
     * Mirrors orderedSpec. Its selected id is 15, and its sub ids hold 13 and 14, the ordered
     * kind's selected id.
     */
    private ListMenuSpec unorderedSpec() {
        return ListMenuSpec.create(
            289,
            EditorIcons.getUnorderedListIcon(),
            65,
            15,
            new int[]{
                13,
                14
            },
            84,
            unorderedMenus,
            unorderedPopups);
    }

    /**
     * Create the split menu entry for a list type, with its item and style popups.
     *
     * @param properties The data out of which to create the entry.
     *
     * @return The list menu entry.
     */
    private Maybe<MenuEntry> buildListMenu(final ListMenuSpec properties) {
        // The main action has the icon and raises the spec's event. The default action shares the
        // label and default id, but it has no icon and no action listener is added to it here.
        final LorvoriaAction action = buildListAction(properties);
        final LorvoriaAction defaultAction = listAction(properties.nameId, Maybe.<Icon>empty(), properties.defaultId).build();
        // Each popup is built only when its function is applied, and takes its items from the
        // factories at that moment.
        final Function<Unit, JPopupMenu> itemsToPopup = new Function<Unit, JPopupMenu>() {
            @Override
            public JPopupMenu apply(final Unit value) {
                final JPopupMenu popup = new JPopupMenu();
                PopupMenus.addAll(popup, properties.itemsFactory.apply(Unit.INSTANCE));
                return popup;
            }
        };

        final Function<Unit, JPopupMenu> extrasToPopup = new Function<Unit, JPopupMenu>() {
            @Override
            public JPopupMenu apply(final Unit value) {

                JPopupMenu popup = new JPopupMenu();
                popup.setLayout(new GridBagLayout());

                final List<JMenuItem> menuItems = properties.extraFactory.apply(Unit.INSTANCE);
                // The buttons from the popup factory are laid into the grid-bag popup by the
                // shared grid filler, with a count of 2.
                PopupGridFiller.getInstance().fill(popup, menuItems, 2);

                return popup;
            }
        };

        final MenuContext menuContext = context;

        return Maybe.of(MenuEntries.forSplitAction(action, defaultAction, itemsToPopup, extrasToPopup));
    }

    /**
     * The attribute set is built once, when the item is made, so every click raises event 353 with
     * that same set. The set names the definition's element tag and adds a list-style-type taken
     * from the definition's styles.
     */
    private Consumer<ActionEvent> listTypeConsumer(final ListStyleDefinition listType) {
        final EventListener source = textListener;
        final ListStyleDefinition definition = listType;
        final EventListener listener = source;
        final MutableAttributeSet attributes = new HtmlAttributeSet();
        attributes.addAttribute(StyleConstants.NameAttribute, definition.element.tag);
        for (final ListStyleValue style : definition.styles) {
            attributes.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, style.value);
        }
        return ActionEvents.forEventWithDataAt(listener, 353, attributes, -1);
    }

    /**
     * Create an action for a particular list type.
     *
     * @param properties The data with which to create the list action.
     *
     * @return The action with which to display the button.
     */
    private LorvoriaAction buildListAction(final ListMenuSpec properties) {
        // The action gets the edit and context filters, plus the selection filter unless
        // singleLevel is true, and it raises the spec's event id when chosen.
        final LorvoriaAction action = listAction(properties.nameId, Maybe.of(properties.icon), properties.defaultId)
            .onAction(ActionEvents.forEvent(textListener, properties.eventId))
            .build();
        final ListMenu handler = this;

        // A ListStateListener is registered with the spec's selected event id and sub ids. Every
        // call adds a new one, including the calls for the default list names.
        handler.addListener(new ListStateListener(action, properties.selectedEventId, properties.subIds));

        return action;
    }

    private MenuItemBuilder listAction(final int actionId, final Maybe<Icon> icon, final int defaultChoice) {
        // The edit and context filters always apply, and the selection filter is appended only
        // when singleLevel is false. For example, with singleLevel true the list is just the edit
        // and context filters.
        return MenuItemBuilder.withOptionalIcon(Messages.getMessage(actionId), icon)
            .filterList(ListFlattener.concat(
                Lists.of(
                    editFilter,
                    contextFilter),
                singleLevel ? Collections.<EnabledFilter>emptyList()
                    : Collections.<EnabledFilter>singletonList(selectionFilter)))
            .withDefault(defaultChoice);
    }

}
