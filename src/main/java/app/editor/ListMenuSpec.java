package app.editor;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Holds the message ids, event ids and item factories that describe one list menu, either ordered
 * or unordered.
 */
public final class ListMenuSpec {

    /**
     * Called each time the popup opens, so items are built fresh on every showing.
     */
    public final Function<Unit, List<JMenuItem>> itemsFactory;

    public final Function<Unit, List<JMenuItem>> extraFactory;
    public final int nameId;
    public final int eventId;
    public final Icon icon;
    /**
     * Event whose arrival selects this list type's button; subIds are events that clear it (see
     * ListStateListener).
     */
    public final int selectedEventId;
    public final int defaultId;
    /**
     * The array is stored as given, not copied, so changing it later changes this spec.
     */
    public final int[] subIds;

    private ListMenuSpec(final int nameId, final Icon icon, final int eventId, final int selectedEventId,
                         final int[] subIds, final int defaultId,
                         final Function<Unit, List<JMenuItem>> itemsFactory,
                         final Function<Unit, List<JMenuItem>> extraFactory) {
        this.nameId = nameId;
        this.icon = icon;
        this.eventId = eventId;
        this.selectedEventId = selectedEventId;
        this.subIds = subIds;
        this.defaultId = defaultId;
        this.itemsFactory = itemsFactory;
        this.extraFactory = extraFactory;
    }

    /**
     * Make these objects less verbose to construct.
     *
     * @param nameId          {@link #nameId}
     * @param icon            {@link #icon}
     * @param eventId         {@link #eventId}
     * @param selectedEventId {@link #selectedEventId}
     * @param subIds          {@link #subIds}
     * @param defaultId       {@link #defaultId}
     * @param itemsFactory    {@link #itemsFactory}
     * @param extraFactory    {@link #extraFactory}
     * @return The object you ask for.
     */
    public static ListMenuSpec create(final int nameId, final Icon icon, final int eventId, final int selectedEventId,
                                      final int[] subIds, final int defaultId,
                                      final Function<Unit, List<JMenuItem>> itemsFactory,
                                      final Function<Unit, List<JMenuItem>> extraFactory) {
        // Arguments pass straight through, with no checks for null or range.
        return new ListMenuSpec(nameId, icon, eventId, selectedEventId, subIds, defaultId, itemsFactory, extraFactory);
    }

}
