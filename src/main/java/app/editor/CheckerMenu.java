/*
 * Answers menu lookups for the checker submenu and for three of its items, and gives an empty
 * result for any other name. For "checkermenu", each item name goes through the handler's
 * itemLookup, keeping the four nested groups of names as they are written. The spelling and
 * background checking entries raise their own names as custom events. The word count entry counts
 * the words itself and reports the total in a dialog.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerSupport;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.JOptionPane;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public final class CheckerMenu
    extends MenuModule {

    public CheckerMenu(ActionHandlerSupport actionHandler, MenuContext context) {
        super(actionHandler, context);
    }

    @Override
    public Maybe<MenuEntry> forMenu(String name) {
        if ("checkermenu".equals(name)) {
            // The submenu heading carries only the menu filter, not the context filter that the
            // alignment menu adds.
            final MenuItemBuilder grandParent = MenuItemBuilder.submenu(Messages.getMessage(1699))
                .icon(EditorIcons.getCheckerMegamenuIcon())
                .filter(actionHandler.menuFilter);
            return Maybe.of(MenuEntries.forSubmenu(grandParent,
                SubmenuItems.from(Lists.mapNestedList(actionHandler.itemLookup,
                    Lists.of(Lists.of("Spelling", "BackgroundSpellChecking"),
                        Collections.singletonList("BrokenHyperlinkReport"),
                        Lists.of("Accessibility", "AccessibilityAsYouType"),
                        Collections.singletonList("WordCount"))))));
        }
        // The spelling plug-in does the spelling work: each of its items raises its name as a
        // custom event, which the plug-in handles.
        if ("spelling".equals(name)) {
            return Maybe.of(MenuEntries.forAction(MenuItemBuilder.withListener(Messages.getMessage(1831),
                EditorIcons.getSpellIcon(), listenerFor(TextEvent.RAISE_EVENT, "Spelling"))
                .filter(actionHandler.menuFilter).build()));
        }
        if ("backgroundspellchecking".equals(name)) {
            // The action has no icon and is made a selectable toggle so that it can show a check
            // state. Like Spelling, it raises a custom event with its own name as data.
            final LorvoriaAction item = MenuItemBuilder.withListener(Messages.getMessage(1832), null,
                listenerFor(TextEvent.RAISE_EVENT, "BackgroundSpellChecking"))
                .selectable(TriState.TRUE).toggle().filter(actionHandler.menuFilter).build();
            // The check state starts from the configuration's start-background-checking setting,
            // read when this entry is built.
            item.setSelected(actionHandler.getEditor().getConfig().isStartBackgroundChecking());
            return Maybe.of(MenuEntries.forAction(item));
        }
        if ("wordcount".equals(name)) {
            return Maybe.of(MenuEntries.forAction(MenuItemBuilder.withListener(Messages.getMessage(1833),
                EditorIcons.getWordCountIcon(), countWords).filter(actionHandler.menuFilter).build()));
        }

        // Names are compared exactly, so a name that differs only in case also ends here.
        return Maybe.empty();
    }

    /** Counts the words of the design view's document, leaving out text struck through by tracked changes. */
    private final Consumer<ActionEvent> countWords = new Consumer<ActionEvent>() {
        @Override
        public void consume(final ActionEvent event) {
            // Takes the current pane and hands its document and operation manager to the counter.
            // The count is formatted into message 1834 and shown in an information dialog placed
            // over that pane.
            final EditorPane pane = actionHandler.getEditor().getDocument();
            final int words = WordCounter.countWords(pane.getDocument(), pane.getDocumentModifier().getOperationManager());
            JOptionPane.showMessageDialog(pane, Messages.getMessage(1834, String.valueOf(words)),
                Messages.getMessage(1833), JOptionPane.INFORMATION_MESSAGE);
        }
    };

}
