/*
 * Answers only the exact name "helpmenu", with a submenu headed by message 1436 and the help icon.
 * It holds the handler's items named showHelp, eljAboutELJ and enableDebug, in that order; any
 * other name gives an empty result.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerSupport;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public final class HelpMenu
    extends MenuModule {

    public HelpMenu(ActionHandlerSupport actionHandler, MenuContext context) {
        super(actionHandler, context);
    }

    @Override
    public Maybe<MenuEntry> forMenu(String name) {
        if ("helpmenu".equals(name)) {
            return MenuEntries.submenuOf(
                MenuItemBuilder.withIcon(Messages.getMessage(1436),
                    EditorIcons.getHelpIcon())
                    .filter(actionHandler.menuFilter),
                actionHandler.getItems("showHelp",
                    "eljAboutELJ",
                    "enableDebug"));
        }
        return Maybe.empty();
    }

}
