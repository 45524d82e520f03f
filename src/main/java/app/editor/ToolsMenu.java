/*
 * Answers five tool entry names: the text and highlight color actions with their popups, a table
 * size wizard, a page width panel and a content language panel; other names give empty. The panels
 * are made on demand through suppliers. They report back by raising a text event on the text
 * listener or by broadcasting through the broadcaster given to the constructor. The page width
 * panel reads from the supplied width source, and the language panel reads the document's current
 * language through documentLanguages.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.config.LanguageOption;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerSupport;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.EventBroadcaster;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public final class ToolsMenu
    extends MenuModule {

    /**
     * Receives the page width and language events that the panels send.
     */
    final EventBroadcaster broadcaster;

    final Supplier<PageWidth> pageWidthSource;

    /**
     * Reads the language of the editor's current document on every get, so a panel sees the value
     * at the time it asks.
     */
    final Supplier<LanguageOption> documentLanguages = new Supplier<LanguageOption>() {
        @Override
        public LanguageOption get() {
            return actionHandler.getEditor().getDocument().getLanguage();
        }
    };

    public ToolsMenu(final ActionHandlerSupport actionHandler, final MenuContext context, final EventBroadcaster broadcaster,
                     final Supplier<PageWidth> pageWidthSource) {
        super(actionHandler, context);
        this.broadcaster = broadcaster;
        this.pageWidthSource = pageWidthSource;
    }

    @Override
    public Maybe<MenuEntry> forMenu(final String name) {
        if ("color".equals(name)) {
            // Both color entries go through colorAction and differ only in message id, command id,
            // mnemonic and icon.
            return colorAction(1621, 70, 67, EditorIcons.getColorChooserIcon());
        } else if ("highlightcolor".equals(name)) {
            return colorAction(345, 110, 72, EditorIcons.getHighlighterIcon());
        } else if ("instablewizard".equals(name)) {
            final MenuItemBuilder item = MenuItemBuilder.withIcon(Messages.getMessage(94),
                EditorIcons.getInsertTableIcon());
            final Maybe<EnabledFilter> f = Maybe.of(contextFilter);
            final Maybe<EnabledFilter> e = Maybe.of(editFilter);
            // The selection filter is wrapped with Maybe.when and the negated flag, so it is meant
            // to apply only while the handler's selectionFilterDisabled is false.
            final Maybe<EnabledFilter> nSelect = Maybe.when(selectionFilter, !actionHandler.selectionFilterDisabled);
            final List<EnabledFilter> filters = ListFlattener.flatten(Arrays.asList(f, e, nSelect));

            // Each time the supplier runs, it makes a new panel with its own size listener.
            return MenuEntries.withPanel(item.filterList(filters), new Supplier<TableWizardPanel>() {
                @Override
                public TableWizardPanel get() {
                    final SizeListener sizeListener = SizeListeners.of(new BiConsumer<Integer, Integer>() {

                        @Override
                        public void consume(final Integer width, final Integer height) {
                            // The chosen width and height are packed into a Dimension and raised
                            // as event 241. For example, a choice of 3 by 2 raises a Dimension
                            // with width 3 and height 2.
                            final Dimension dimension = new Dimension(width, height);
                            final EventListener listener = textListener;
                            listener.raiseEvent(TextEvents.create(241, dimension));

                        }
                    });
                    return new TableWizardPanel(sizeListener);
                }
            });
        } else if ("pagewidth".equals(name)) {
            // Unlike the table wizard, this entry carries only the selection filter.
            EnabledFilter[] filters = new EnabledFilter[]{selectionFilter};
            final MenuItemBuilder item = MenuItemBuilder.withIcon(Messages.getMessage(1622),
                EditorIcons.getSetPageWidthIcon())
                .filters(filters);

            return MenuEntries.withPanel(item, new Supplier<PageWidthPanel>() {
                @Override
                public PageWidthPanel get() {
                    // The panel gets the width source and three callbacks, in order. The first
                    // broadcasts a width change with the encoded no-width value, the second
                    // broadcasts simple event 351, and the third broadcasts the encoded fixed
                    // width for the chosen integer.
                    return new PageWidthPanel(pageWidthSource,
                        new Effect() {
                            @Override
                            public void runEffect() {
                                broadcaster.broadcastEvent(TextEvents.pageWidthChanged(PageWidth.encode(PageWidth.none())));
                            }
                        },
                        new Effect() {
                            @Override
                            public void runEffect() {
                                broadcaster.broadcastSimpleEvent(351);
                            }
                        },
                        new Consumer<Integer>() {
                            @Override public void consume(final Integer integer) {
                                // For example, a choice of 800 is broadcast as the encoding of
                                // PageWidth.fixed(800).
                                broadcaster.broadcastEvent(TextEvents.pageWidthChanged(PageWidth.encode(PageWidth.fixed(integer.intValue()))));
                            }
                        });
                }
            });
        } else if ("contentLanguage".equalsIgnoreCase(name)) {
            // Only this name is matched ignoring case, so "contentlanguage" also resolves here.
            EnabledFilter[] filters = new EnabledFilter[]{selectionFilter};
            final MenuItemBuilder item = MenuItemBuilder.withIcon(Messages.getMessage(1704),
                EditorIcons.getLanguageSelectIcon())
                .filters(filters);

            return MenuEntries.withPanel(item, new Supplier<ContentLanguagePanel>() {

                @Override
                public ContentLanguagePanel get() {
                    // The configured content languages are read again each time a panel is built.
                    final List<LanguageOption> languages = actionHandler.getEditor().getConfig().getContentLanguages();
                    return ContentLanguagePanel.create(
                        new Consumer<Maybe<LanguageOption>>() {
                            @Override
                            public void consume(final Maybe<LanguageOption> l) {
                                final LanguageOption language = l.get();
                                // The chosen language is broadcast as event 361.
                                broadcaster.broadcastEvent(TextEvents.create(361, language));
                            }
                        },
                        documentLanguages,
                        languages);
                }
            });
        }
        return Maybe.empty();
    }

    /**
     * Create an action for a certain kind of color command.
     *
     * @param i    The id for the action name.
     * @param id   The id of the command topic.
     * @param mnemonic    The mnemonic to use as the shortcut.
     * @param icon     The icon with which to display the menu item.
     *
     * @return The menu entry for the desired color action.
     */
    private Maybe<MenuEntry> colorAction(final int i, final int id,
                                         final int mnemonic, final Icon icon) {
        // Builds a ColorMenuAction over the editor configuration and the text listener, labelled
        // with message i and tied to command id.
        final EditorConfig editorConfig = actionHandler.getEditor().getConfig();
        final LorvoriaAction from = new ColorMenuAction(editorConfig,
            textListener,
            Messages.getMessage(i),
            icon, id);

        // "MnemonicKey" is the property name that Swing's Action interface uses for a mnemonic.
        from.putValue("MnemonicKey", mnemonic);
        // The filters are added to the built action directly, not through a MenuItemBuilder as in
        // the other entries.
        from.addEnabledFilter(selectionFilter);
        from.addEnabledFilter(editFilter);
        from.addEnabledFilter(contextFilter);

        // The popup factory is built from the same action that the entry uses.
        return Maybe.of(MenuEntries.forActionWithPopup(from, ColorPopups.createFactory(from)));
    }


}
