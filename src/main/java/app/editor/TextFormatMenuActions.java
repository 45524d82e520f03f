/*
 * Answers only the textformattingmenu name, returning a parent item gated by selectionFilter that
 * holds the same style names TextStyleActions handles. Any other name yields an empty result.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerCore;
import com.lorvoria.editlive.java2.editor.lists.Maybe;
import java.util.Arrays;

public final class TextFormatMenuActions extends MenuActionHandler {

  public TextFormatMenuActions(ActionHandlerCore actionHandler, Editor editor) {
    super(actionHandler, editor);
  }

  @Override
  public final Maybe<Action2> forMenu(String name) {
    if ("textformattingmenu".equals(name)) {
        ActionBuilder builder =  ActionBuilder.of(Messages.get(1702),
            EditorIcons.getTextFormattingIcon())
            .withSelection(actionHandler.selectionGate)
        .enabledBy(selectionFilter);

        // The style names are passed as two separate lists: bold, italic and underline, then
        // superscript, subscript and strike. Each list is mapped through noneFilter before forMenu
        // builds the item.
        return forMenu(builder, Lists.mapList(actionHandler.noneFilter,
            Arrays.asList(
                Arrays.asList("bold", "italic", "underline"), 
                Arrays.asList("superscript", "subscript", "strike"))));
    }
    return Maybe.empty();
  }

}
