package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;

/**
 * The image commands of the design pane: insert image from the image dialog (387) or from a local
 * file (388), Image Properties (63); and, as the caret moves (207), image selected (89) and no
 * longer selected (90), which the image editor and the table toolbar follow.
 */
public final class ImageCommands {

  public static final int INSERT_IMAGE = 387;
  public static final int INSERT_LOCAL_IMAGE = 388;
  public static final int IMAGE_PROPERTIES = 63;

  private ImageCommands() {
  }

  public static EventListener createListener(final EditorPaneHandle handle, final EditorContext context) {
    // Image Properties is handed on to its own listener, made once per pane.
    final EventListener properties = ImagePropertiesActions.createListener(handle, context);
    return new EventListener() {
      // The last state broadcast. It starts false, so the first caret move with an image selected
      // sends 89.
      private boolean imageSelected;

      @Override
      public void raiseEvent(final TextEvent event) {
        final EditorPane pane = handle.getTextPane();
        switch (event.getActionCommand()) {
          case INSERT_IMAGE:
          case INSERT_LOCAL_IMAGE:
            event.setHandled(true);
            // INSERT_IMAGE picks the "server" source, and INSERT_LOCAL_IMAGE picks "local".
            new ImageInserter(pane, pane.getEditorDocument(), event.getActionCommand() == INSERT_IMAGE ? "server" : "local",
                context);
            break;
          case IMAGE_PROPERTIES:
            properties.raiseEvent(event);
            break;
          case 207:
            final boolean selected = ImageUtils.getSelectedImage(pane) != null;
            // Only a change is broadcast, not every caret move.
            if (selected != imageSelected) {
              imageSelected = selected;
              context.eventBroadcaster.broadcastSimpleEvent(selected ? 89 : 90);
            }
            break;
          default:
            break;
        }
      }
    };
  }
}
