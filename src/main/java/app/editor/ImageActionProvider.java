/*
 * Builds the image menu and toolbar actions by name: each known name yields an action with its
 * label, enabling filters and the command number it sends, and any other name yields an empty
 * result.
 */
package app.editor;

import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;

/**
 * The image items of menus and toolbars: "insertimage" (the image dialog), "insertlocalimage" (a
 * file on this computer) and "propimage" (Image Properties, enabled while an image is selected).
 */
public final class ImageActionProvider extends ActionProvider {

  /**
   * Follows events 89 and 90, which ImageCommands broadcasts as an image becomes selected and
   * stops being selected; it is added as a listener so it sees them.
   */
  private final GenericEnabledFilter imageSelectionFilter = new GenericEnabledFilter(89, 90, false);

  public ImageActionProvider(final ActionHandler actionHandler, final Editor editor) {
    super(actionHandler, editor);
    addListener(imageSelectionFilter);
  }

  @Override
  public Optional<Action2> createAction(final String name) {
    if ("insertimage".equals(name)) {
      return Optional.of(ActionWrapper.createActionItem(ActionBuilder.builder()
          .name(Messages.getMessage(90) + "...")
          .enabledIf(editableFilter, selectionFilter, formatFilter)
          .listener(listenerFor(ImageCommands.INSERT_IMAGE))
          .icon(EditorIcons.getInsertImageIcon())));
    } else if ("insertlocalimage".equals(name)) {
      return Optional.of(ActionWrapper.createActionItem(ActionBuilder.builder()
          .name(Messages.getMessage(10) + "...")
          .enabledIf(editableFilter, selectionFilter, formatFilter)
          .listener(listenerFor(ImageCommands.INSERT_LOCAL_IMAGE))
          .icon(EditorIcons.getInsertImageIcon())));
    } else if ("propimage".equals(name)) {
      // Unlike the two insert actions, this one gets no icon and is enabled only by the editable
      // and image-selection filters.
      return Optional.of(ActionWrapper.createActionItem(ActionBuilder.builder()
          .name(Messages.getMessage(1771) + "...")
          .enabledIf(editableFilter, imageSelectionFilter)
          .listener(listenerFor(ImageCommands.IMAGE_PROPERTIES))));
    }
    return Optional.empty();
  }
}
