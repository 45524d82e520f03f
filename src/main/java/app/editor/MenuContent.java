package app.editor;

import com.lorvoria.editlive.java2.editor.lists.Maybe;

/**
 * Interface for menu content, looked up by menu name.
 */
public interface MenuContent {

    /**
     * Get the menu for a given name.
     *
     * @param name The name of the menu sought.
     * @return The {@link Maybe} menu which matches that menu name.
     */
    public Maybe<MenuEntry> forMenu(String name);

}
