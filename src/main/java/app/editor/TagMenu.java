package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

/** The class styles of the class combos by tag, from the config's styles and the document's; ".note" goes with every tag. */
public final class TagMenu {
    private final FontActionProvider factory;
    private final boolean configuredOnly;
    /**
     * Until setActions and setTags are called, refresh and actionsFor produce no items.
     */
    private List<TagAction> actions = Collections.emptyList();
    private List<HTML.Tag> tags = Collections.emptyList();
    private final Map<HTML.Tag, List<LorvoriaAction>> byTag = new HashMap<HTML.Tag, List<LorvoriaAction>>();

    public TagMenu(final FontActionProvider factory, final boolean configuredOnly) {
        this.factory = factory;
        this.configuredOnly = configuredOnly;
    }

    /**
     * The class styles: the configured ones first, then, unless the styles config is explicit, the
     * document's not already listed.
     */
    public static ArrayList<TagAction> buildActions(final List<String> styleNames, final List<Map<String, String>> styleOptions,
                                                    final FontActionProvider factory) {
        final ArrayList<TagAction> result = new ArrayList<TagAction>();
        if (styleOptions != null) {
            for (final Map<String, String> option : styleOptions) {
                // Configured styles are added first, so on a duplicate the configured entry, with
                // its label, is the one kept.
                add(result, TagAction.parse(option.get("name"), option.get("text"), true));
            }
        }
        // An explicit styles config lists only its own styles; styleNames must be non-null
        // otherwise.
        if (!factory.isExplicit()) {
            for (final String name : styleNames) {
                add(result, TagAction.parse(name, null, false));
            }
        }
        return result;
    }

    private static void add(final List<TagAction> list, final TagAction action) {
        if (action == null) {
            return;
        }
        for (final TagAction known : list) {
            // The first entry for a tag and class wins, and later duplicates are dropped.
            if (known.sameStyle(action)) {
                return;
            }
        }
        list.add(action);
    }

    public void setActions(final List<TagAction> newActions) {
        // Items already cached in byTag keep the former styles until refresh is called.
        actions = newActions;
    }

    public void setTags(final List<HTML.Tag> newTags) {
        tags = newTags;
    }

    /** Makes the items of each tag again from the styles and tags set. */
    public void refresh() {
        byTag.clear();
        for (final HTML.Tag tag : tags) {
            // Only the set tags are prebuilt; any other tag is built on its first actionsFor call
            // and then cached.
            byTag.put(tag, createItems(tag));
        }
    }

    /** A new list of the tag's class style items, which the caller may change. */
    public List<LorvoriaAction> actionsFor(final HTML.Tag tag) {
        List<LorvoriaAction> items = byTag.get(tag);
        if (items == null) {
            items = createItems(tag);
            byTag.put(tag, items);
        }
        // The copy keeps the caller's changes out of the cache.
        return new ArrayList<LorvoriaAction>(items);
    }

    private List<LorvoriaAction> createItems(final HTML.Tag tag) {
        final List<LorvoriaAction> items = new ArrayList<LorvoriaAction>();
        for (final TagAction action : actions) {
            // With configuredOnly, styles taken only from the document are left out.
            if (action.appliesTo(tag) && (action.configured || !configuredOnly)) {
                items.add(factory.createAction(action.keyFor(tag), action.label));
            }
        }
        return items;
    }
}
