package app.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

/** Drops internal keys from attribute sets, restores input attributes, reads single attributes. */
public final class AttributeFilter {
    /** Keys holding live objects (models, caches, parents) rather than HTML values. */
    private static final Set<Object> ignored = new HashSet<Object>(Arrays.asList(AttributeKeys.VIEW,
            StyleConstants.ResolveAttribute, StyleConstants.ModelAttribute, StyleConstants.ComposedTextAttribute));

    /**
     * Keeps every key except the ignored ones.
     */
    private static final AttributeKeyPredicate kept = new AttributeKeyPredicate() {
        @Override
        public boolean test(final Object key) {
            return !isIgnored(key);
        }
    };

    private AttributeFilter() {
    }

    public static boolean isIgnored(final Object key) {
        return ignored.contains(key);
    }

    /** A copy of the entries the set holds itself, without the ignored keys. */
    public static MutableAttributeSet filter(final AttributeSet attributes) {
        return AttributeKeyFilter.filter(attributes, kept);
    }

    public static MutableAttributeSet filterAttributes(final AttributeSet attributes) {
        return filter(attributes);
    }

    /** A function that adds the filtered entries of its argument to the target. */
    public static Function<AttributeSet, Unit> filter(final HtmlAttributeSet target) {
        return new Consumer<AttributeSet>() {
            @Override
            public void consume(final AttributeSet attributes) {
                target.addAttributes(filter(attributes));
            }
        };
    }

    public static boolean sameAttributes(final AttributeSet set1, final AttributeSet set2) {
        return AttributeComparator.sameAttributes(set1, set2);
    }

    /** Replaces the pane's input attributes with the saved ones. */
    public static void apply(final JTextPane pane, final AttributeSet saved) {
        final MutableAttributeSet input = pane.getInputAttributes();
        // Cleared first so that keys missing from saved do not survive.
        input.removeAttributes(input);
        input.addAttributes(saved);
    }

    public static void restoreInputAttributes(final JTextPane pane, final AttributeSet saved) {
        apply(pane, saved);
    }

    public static void restoreAttributes(final JTextPane pane, final AttributeSet saved) {
        apply(pane, saved);
    }

    /** Every value of the set, as text. */
    public static Function<Object, Optional<String>> attributeMap(final AttributeSet attributes) {
        return new Function<Object, Optional<String>>() {
            @Override
            public Optional<String> apply(final Object key) {
                return AttributeLookup.getAttributeValue(attributes, key);
            }
        };
    }

    /** "true" or "false" in any case; anything else, or no value, gives the fallback. */
    public static boolean flag(final AttributeSet attributes, final Object key, final boolean fallback) {
        final Object value = attributes.getAttribute(key);
        // Trimmed and case-blind: " TRUE " gives true. "yes", "1" or an empty value give the
        // fallback.
        if (value != null && "true".equalsIgnoreCase(value.toString().trim())) {
            return true;
        }
        if (value != null && "false".equalsIgnoreCase(value.toString().trim())) {
            return false;
        }
        return fallback;
    }

    /** The value when present and not empty. */
    public static Optional<NonEmptyString> optional(final AttributeSet attributes, final Object key) {
        // An empty string gives an empty Optional, the same as no value.
        return AttributeLookup.getAttributeValue(attributes, key).flatMap(NonEmptyString.parser);
    }

    public static Lookup of(final AttributeSet attributes, final Object key) {
        // The mode stays null until filter is called.
        return new Lookup(AttributeLookup.getAttributeValue(attributes, key), null);
    }

    /** One attribute's value, read under a filter mode. */
    public static final class Lookup {
        private final Optional<String> value;
        private final FilterMode mode;

        private Lookup(final Optional<String> value, final FilterMode mode) {
            this.value = value;
            this.mode = mode;
        }

        public Lookup filter(final FilterMode filterMode) {
            // A new Lookup; this one keeps its mode.
            return new Lookup(value, filterMode);
        }

        /** The test on the value and the mode, or the fallback when there is no value. */
        public Boolean evaluate(final Function<HtmlAttribute<String, FilterMode>, Boolean> test, final Boolean fallback) {
            // The test never runs without a value. The fallback is a Boolean and may be null.
            return value.isPresent() ? test.apply(HtmlAttribute.of(value.get(), mode)) : fallback;
        }
    }
}
