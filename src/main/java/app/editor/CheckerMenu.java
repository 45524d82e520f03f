package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerSupport;

import java.util.Collections;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public final class CheckerMenu
    extends MenuModule {

    public CheckerMenu(ActionHandlerSupport actionHandler, MenuContext context) {
        super(actionHandler, context);
    }

    @Override
    public Maybe<MenuEntry> forMenu(String name) {
        // The four groups are looked up by action name through the handler's item lookup, in this
        // order; each inner list stays a separate group within the submenu.
        if ("checkermenu".equals(name)) {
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

        return Maybe.empty();
    }

}
