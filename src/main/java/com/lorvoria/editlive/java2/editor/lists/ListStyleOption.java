package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Function;
import app.editor.MathUtil;
import app.editor.Supplier;
import app.editor.Unit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/** A list style as the list menus offer it (label, menu icon, pop-up picture, definition), made from a ListStyleChoice. */
public final class ListStyleOption {
    /** The box the pop-up buttons paint their picture or label in. */
    public static final MathUtil POPUP_UI = ListStyleChoice.SMALL_ICON_SIZE;
    /** The size of each pop-up button, a little larger than the box. */
    public static final MathUtil POPUP_BUTTON_SIZE = ListStyleChoice.LARGE_ICON_SIZE;
    /** Each call builds the options again, default first. */
    public static final Function<Unit, List<ListStyleOption>> ORDERED_STYLES = from(ListStyleChoice.ORDERED_PROVIDER);
    public static final Function<Unit, List<ListStyleOption>> UNORDERED_STYLES = from(ListStyleChoice.UNORDERED_PROVIDER);

    public final String name;
    public final Icon menuIcon;
    public final Icon popupIcon;
    public final ListStyleDefinition definition;

    private ListStyleOption(final ListStyleChoice choice) {
        this.name = choice.label;
        // A choice without an alternate icon gives a null menu icon. The same holds for the pop-up
        // picture.
        this.menuIcon = choice.altIcon.orElseValue(null);
        this.popupIcon = choice.icon.orElseValue(null);
        this.definition = ListStyleDefinition.of(choice.type);
    }

    private static Function<Unit, List<ListStyleOption>> from(final Supplier<List<ListStyleChoice>> choices) {
        return new Supplier<List<ListStyleOption>>() {
            @Override
            public List<ListStyleOption> get() {
                final List<ListStyleOption> options = new ArrayList<ListStyleOption>();
                // The choices are fetched anew on every call, and the options keep their order.
                for (final ListStyleChoice choice : choices.get()) {
                    options.add(new ListStyleOption(choice));
                }
                return options;
            }
        };
    }
}
