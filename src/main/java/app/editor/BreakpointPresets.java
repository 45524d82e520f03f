/*
 * Fixed list of six width presets, from 320 to 1440 pixels in ascending order, each with its
 * message text and icon; the menu shows them in this order.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public final class BreakpointPresets {
  
  final public static List<BreakpointItem> breakpoints = Arrays.asList(
      createItem(1663, EditorIcons.getSmartphonePortraitIcon(), 320),
      createItem(1664, EditorIcons.getSmartphoneLandscapeIcon(), 480),
      createItem(1665, EditorIcons.getTabletPortraitIcon(), 768),
      createItem(1666, EditorIcons.getTabletLandscapeIcon(), 1024),
      createItem(1667, EditorIcons.getMonitorIcon(), 1280),
      createItem(1668, EditorIcons.getMonitorWidescreenIcon(), 1440 ));
  
  /**
   * Builds an HTML label with the message on one line and the width, such as 768px, on a second
   * line in a separate font colour.
   */
  private static BreakpointItem createItem(final int messageKey, final Icon icon, final int width) {
    return BreakpointItem.create(
        "<html>"
            + Messages.getMessage(messageKey)
            + " "
            + "<br>"
            + " <font color='#808080'>"
            + width
            + "px"
            + "</font>",
        icon, width);
  }
}
