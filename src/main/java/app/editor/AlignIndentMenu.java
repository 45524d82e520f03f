/*
 * Supplies the alignment-and-indent submenu for the exact name "alignindentmenu" and an empty
 * result for any other name. The submenu merges the configured menu with two groups from the
 * handler: the alignment items, then the indent items.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerSupport;

import java.awt.ComponentOrientation;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

/**
 * Module for the alignment indent menus
 *
 * @see MenuModule
 */

public final class AlignIndentMenu extends MenuModule {

    public AlignIndentMenu(ActionHandlerSupport actionHandler, MenuContext context) {
        super(actionHandler, context);
    }

    @Override
    public Maybe<MenuEntry> forMenu(String name) {
        if ("alignindentmenu".equals(name)) {
            // The heading icon follows the text direction of the message locale: left-aligned for
            // a left-to-right locale, right-aligned for every other orientation.
            return buildItem(MenuItemBuilder.withIcon(Messages.getMessage(1703),
                ComponentOrientation.getOrientation(Messages.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT
                    ? EditorIcons.getAlignLeftIcon()
                    : EditorIcons.getAlignRightIcon())
                .filter(actionHandler.menuFilter)
                .filter(contextFilter),
                Lists.of(actionHandler.getAlignmentItems(), actionHandler.getIndentItems()));
        }
        return Maybe.empty();
    }

}
