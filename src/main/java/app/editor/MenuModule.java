/*
 * Base for menu modules. The constructor copies the handler's listeners, filters and selection
 * count into final fields once, and subclasses build their entries from these fields. Helper
 * methods turn event ids into action listeners that raise text events on the text listener, and
 * they register event listeners with the handler. Subclasses implement forMenu by matching a name
 * and returning an entry or empty. buildItem merges the configured root menu with the item groups
 * a subclass supplies.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEvents;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerSupport;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

/**
 * A common superclass for menu modules.
 */

public abstract class MenuModule
    implements MenuContent {

    protected final ActionHandlerSupport actionHandler;
    protected final MenuContext context;

    protected final EventListener eventListener;
    protected final EventListener textListener;

    protected final EnabledFilter selectionFilter;
    protected final EnabledFilter documentFilter;
    protected final EnabledFilter editFilter;
    protected final EnabledFilter enabledFilter;
    protected final EnabledFilter contextFilter;
    protected final EnabledFilter headerFilter;
    protected final EnabledFilter formatFilter;
    protected final EnabledFilter tableFilter;


    /**
     * Taken from a static getter at construction and never refreshed afterwards.
     */
    protected final int selectionCount;

    /**
     * Each field holds what the handler returns at construction time. Swapping a filter or
     * listener in the handler later is not seen through these fields.
     */
    public MenuModule(ActionHandlerSupport actionHandler, MenuContext context) {
        this.actionHandler = actionHandler;
        this.context = context;
        enabledFilter = this.actionHandler.getEnabledFilter();
        eventListener = this.actionHandler.getEventListener();
        textListener = this.actionHandler.getTextListener();
        selectionFilter = this.actionHandler.getSelectionFilter();
        documentFilter = this.actionHandler.getDocumentFilter();
        editFilter = this.actionHandler.getEditFilter();
        selectionCount = ActionHandlerSupport.getSelectionCount();
        formatFilter = this.actionHandler.getFormatFilter();
        tableFilter = this.actionHandler.getTableFilter();

        // The context and header filters are read straight from the handler's fields rather than
        // through getters.
        contextFilter = this.actionHandler.contextFilter;
        headerFilter = this.actionHandler.headerFilter;
    }

    protected final void addListener(EventListener listener) {
        actionHandler.addListener(listener);
    }

    /**
     * Adds a listener that raises event listenFor on the text listener. Any listeners the action
     * already has are kept.
     */
    protected final void bindAction(LorvoriaAction action, int listenFor) {
        action.addActionListener(ActionListeners.of(ActionEvents.forEvent(textListener, listenFor)));
    }

    protected final Consumer<ActionEvent> listenerFor(int listenFor) {
        return ActionEvents.forEvent(textListener, listenFor);
    }

    /**
     * Like the single-argument overload, but the raised event carries o as its data; CheckerMenu
     * passes item names this way.
     */
    protected final Consumer<ActionEvent> listenerFor(final int listenFor, final Object o) {
        return ActionEvents.forEventWithData(textListener, listenFor, o);
    }

    /**
     * Looks up the named supplier and turns the item it supplies into a menu entry.
     *
     * @return The menu entry, if a supplier with that name exists.
     */
    protected final <T extends Function<Unit, MenuItemBuilder>> Maybe<MenuEntry>
    buildMenuItems(Map<String, T> namedSuppliers, String actionName) {
        // When the name is present, its supplier is applied to Unit and wrapper builds the
        // resulting builder into an action entry. A missing name gives empty without calling any
        // supplier.
        return (namedSuppliers.containsKey(actionName) ? Maybe.of(namedSuppliers.get(actionName)) : Maybe.<T>empty())
            .map(Functions.compose(wrapper, Thunks.applyUnit()));
    }

    /**
     * This field is initialised during MenuModule's construction, before any subclass constructor
     * body or subclass field initialiser runs.
     */
    private Function<MenuItemBuilder, MenuEntry> wrapper = new Function<MenuItemBuilder, MenuEntry>() {
        @Override
        public MenuEntry apply(MenuItemBuilder value) {
            return MenuEntries.forAction(value.build());
        }
    };

    /**
     * Registers a listener that hands events with command listenFor to the consumer; ListMenu
     * keeps its list items' selected state this way.
     */
    protected final void bindListener(int listenFor, Consumer<TextEvent> consumer) {
        addListener(EventListeners.forActionCommand(listenFor, consumer));
    }

    /**
     * Builds a submenu entry for the item out of the configured menu and the given item groups.
     *
     * @param item The item which heads the submenu.
     * @param m    The groups of entries to combine with the configured menu.
     * @return The submenu entry.
     */
    protected final Maybe<MenuEntry> buildItem(MenuItemBuilder item, List<List<MenuEntry>> m) {
        // The configuration's root item is read on each call, so the merged submenu reflects the
        // configuration at the time the entry is built.
        return MenuEntries.submenu(item,
            MenuItemLists.combine(ConfiguredMenus.from(actionHandler.getEditor().getConfig().getRootItem(), context),
                m));
    }

}
