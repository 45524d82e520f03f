package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maintains a set of entries (name-value pairs) and allows the user to query them by name.
 * This class provides methods for looking up, adding and removing entries from the
 * registry.
 *
 * @see NamedValue
 */
public final class NameValueRegistry {
    /**
     * Duplicate names and even duplicate entries are kept. Insertion order is preserved and drives
     * lookup order.
     */
    private final List<NamedValue> namedValues;

    public NameValueRegistry() {
        this.namedValues = new ArrayList<>();
    }

    /**
     * Removes all entries in this NameValueRegistry.
     */
    public final void clear() {
        this.namedValues.clear();
    }

    /**
     * Adds a new NamedValue entry to this NameValueRegistry.
     *
     * @param namedValue the NamedValue you wish to add.
     */
    public final void add(final NamedValue namedValue) {
        this.namedValues.add(namedValue);
    }

    /**
     * Removes an NamedValue entry from this NameValueRegistry.
     *
     * @param namedValue the NamedValue you wish to remove.
     */
    public final void remove(final NamedValue namedValue) {
        // Removes only the first equal entry.
        this.namedValues.remove(namedValue);
    }

    /**
     * Adds all of the NamedValues in the specified array to this NameValueRegistry. All entries
     * already present are removed.
     *
     * @param namedValues the NamedValues you wish to add.
     */
    public final void addAll(final NamedValue[] namedValues) {
        // Existing entries are dropped first, so this replaces rather than appends.
        this.clear();
        for (final NamedValue namedValue : namedValues)
            this.add(namedValue);
    }

    /**
     * Returns a copy of the single matching entry, or joins the values of several matching
     * entries in the format "value, value".
     *
     * @param name The name of the attribute that you are looking for. Compared ignore case.
     *             e.g align.
     * @return A NamedValue if an attribute was found, otherwise null.
     */
    public final NamedValue lookupEntry(final String name) {
        // A single match comes back as a new NamedValue with its own name case. Several matches
        // are joined under the requested name in lower case. Example: "Align"="left" and
        // "ALIGN"="right", looked up as "Align", give "align"="left, right".
        final List<NamedValue> entries = this.findEntries(name);
        if (entries.isEmpty())
            return null;
        else if (entries.size() == 1) {
            final NamedValue s = entries.get(0);
            return new NamedValue(s.getName(), s.getValue());
        } else {
            final StringBuilder styles = new StringBuilder(entries.get(0).getValue());
            for (int i = 1; i < entries.size(); ++i) {
                styles.append(", ");
                styles.append(entries.get(i).getValue());
            }
            return new NamedValue(name.toLowerCase(), styles.toString());
        }
    }

    /**
     * Looks up a list of NamedValues in this NameValueRegistry by their name.
     *
     * @param name the name of the attribute you are looking for.
     * @return A list of NamedValues sharing the same name.
     */
    public final List<NamedValue> findEntries(final String name) {
        // Name matching ignores case; results keep insertion order.
        return Lists2.filter(matchByName(name), this.namedValues);
    }

    /**
     * Looks up a NamedValue in this NameValueRegistry by its name.
     *
     * @param name the name of the attribute you are looking for.
     * @return A NamedValue specified by this name.
     */
    public final NamedValue findEntry(final String name) {
        // Returns the first match in insertion order, or null when none matches.
        return (NamedValue) Iterables.findFirst(matchByName(name), namedValues).get();
    }

    /**
     * @return An unmodifiable list of the NamedValues owned by this NameValueRegistry
     */
    public final List<NamedValue> getEntries() {
        // This is a read-only view of the live list, so later adds and removes show through.
        return Collections.unmodifiableList(this.namedValues);
    }

    private static Function<NamedValue,Boolean> matchByName(final String name) {
        final Function<NamedValue,Boolean> isMatch = new Function<NamedValue,Boolean>() {
            @Override public Boolean apply(final NamedValue namedValue) {
                return namedValue.getName().equalsIgnoreCase(name);
            }
        };

        return isMatch;
    }

}
