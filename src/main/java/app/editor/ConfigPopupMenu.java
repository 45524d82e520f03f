/*
 * Builds a language popup menu with one checkbox item per configured LanguageOption, then a
 * separator and one final item. Choosing an option item passes Optional.of(option) to the
 * consumer, and the final item passes Optional.empty(). Check marks come from the LANG attribute
 * in the editor pane's input attributes, read each time the items are built. If that language
 * matches no configured option, a left-to-right option for it is added at the top, already
 * checked. Instances come only from create, because the constructor is private and create is what
 * fills the menu the first time.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.LanguageOption;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.text.html.HTML;

/**
 * Creates menu to allow easy language changes.
 */
public final class ConfigPopupMenu extends JPopupMenu {

    private final Supplier<EditorPane> paneSupplier;
    /**
     * Despite its name, this is the consumer that receives the chosen option; every item built
     * from this menu reports to it.
     */
    private final Consumer<Optional<LanguageOption>> configSupplier;
    private final List<LanguageOption> configs;

    private ConfigPopupMenu(Consumer<Optional<LanguageOption>> configSupplier, Supplier<EditorPane> paneSupplier,
        List<LanguageOption> configs)
    {
        this.configSupplier = configSupplier;
        this.configs = configs;
        this.paneSupplier = paneSupplier;
    }

    /**
     * Items are built at once, so paneSupplier.get() is called here and again on every later
     * rebuild.
     */
    public static ConfigPopupMenu create(Consumer<Optional<LanguageOption>> configSupplier, Supplier<EditorPane> paneSupplier,
        List<LanguageOption> configs) {
        ConfigPopupMenu menu = new ConfigPopupMenu(configSupplier, paneSupplier, configs);
        menu.buildItems();
        return menu;
    }

    /**
     * Reads the current pane on each call, so a rebuild reflects the pane's attributes at that
     * moment.
     */
    private void buildItems() {
        MenuParts parts = createMenuParts(this.configs,
            this.paneSupplier.get(), this.configSupplier);
        ComponentUtils.populate(this, parts.toList());
    }

    public static final class MenuParts {

        public final List<JCheckBoxMenuItem> items;
        public final JMenuItem extraItem;

        public MenuParts(List<JCheckBoxMenuItem> items, JMenuItem extraItem) {
            this.items = items;
            this.extraItem = extraItem;
        }

        /**
         * Gives the order the menu is filled in: the checkbox items first, then a separator, then
         * the extra item last.
         */
        public List<JComponent> toList() {
            List<JComponent> rv = new LinkedList<JComponent>(this.items);
            rv.add(new JSeparator());
            rv.add(this.extraItem);
            return rv;
        }

    }

    private static MenuParts createMenuParts(List<LanguageOption> configs, final EditorPane editor,
        final Consumer<Optional<LanguageOption>> consumer) {
        // active is empty when the input attributes have no LANG value or when
        // NonEmptyString.parser does not accept it.
        Optional<NonEmptyString> active = AttributeLookup.getAttributeValue(
            editor.getInputAttributes(), HTML.Attribute.LANG).flatMap(NonEmptyString.parser);

        LinkedList<JCheckBoxMenuItem> mris = new LinkedList<JCheckBoxMenuItem>();

        boolean doneFirst = false;
        for (LanguageOption cfg : configs) {
            // With no active language, every item is unchecked; otherwise the check comes from
            // Fallback.orDefault(cfg.lang) applied to the active value.
            Boolean isActive = active.mapOr(Fallback.orDefault(cfg.lang), false);
            JCheckBoxMenuItem mItem = createItem(cfg, consumer, isActive);
            // Stays true once any option matches, so two matching options would both be checked
            // and no extra item is added.
            doneFirst = doneFirst || isActive;
            mris.add(mItem);
        }

        // The active language has no configured entry: list it first.
        for (NonEmptyString lang : active) {
            if (!doneFirst) {
                // Uses the active language value for both of the first two arguments and fixes the
                // direction to left-to-right.
                final LanguageOption cfg = LanguageOption.of(lang, lang, TextDirection.LTR);
                JCheckBoxMenuItem mItem = createItem(cfg, consumer, true);
                mris.addFirst(mItem);
            }
        }

        // This final item sends Optional.empty() to the consumer instead of an option.
        JMenuItem specialItem = ComponentFactory.createMenuItem(new LorvoriaAction(Messages.getMessage(1705)));
        specialItem.addActionListener(ActionListeners.fromConsumer(
            Bindings.bindConsumer(consumer, Optional.<LanguageOption>empty())));

        return new MenuParts(mris, specialItem);
    }

    private static JCheckBoxMenuItem createItem(final LanguageOption cfg,
        final Consumer<Optional<LanguageOption>> consumer, boolean isActive) {
        JCheckBoxMenuItem rv = ComponentFactory.createCheckBoxMenuItem(cfg.display.toString());
        rv.addActionListener(
            ActionListeners.fromConsumer(
                Bindings.bindConsumer(
                    consumer, Optional.<LanguageOption>of(cfg)
                )));
        rv.setSelected(isActive);
        return rv;
    }

    /** Clears and rebuilds the menu each time it is shown. **/
    @Override
    public void setVisible(boolean visible) {
        // Rebuilds only on a hidden-to-visible change, so calling setVisible(true) while shown
        // keeps the current items; removeAll runs first so items are not added twice.
        if (visible && !this.isVisible()) {
            this.removeAll();
            buildItems();
        }
        super.setVisible(visible);
    }

}
