package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;

/** Makes the buttons of an inline toolbar, grouped as capsules. */
public final class ToolbarComponents {
  private ToolbarComponents() {
  }

  /**
   * One component per group of actions (a capsule of buttons where the style allows). Under a
   * native look and feel the buttons paint their own backgrounds, so they stay opaque.
   */
  public static List<JComponent> build(final List<List<LorvoriaAction>> actions, final boolean segmented,
      final UIOptions options, final IconTheme theme, final SegmentStyle style, final LookAndFeel lookAndFeel,
      final Editor editor) {
    // The theme is applied to the actions before they are wrapped as items.
    final List<List<Action2>> items = Lists.mapNestedList(ActionWrapper.actionToItem, theme.apply(actions));
    // Buttons are transparent unless unsegmented under a native look and feel. A null look and
    // feel counts as not native.
    final boolean transparent = segmented || lookAndFeel == null || !lookAndFeel.isNativeLookAndFeel();
    final CapsuleStyleScheme scheme = CapsuleStyleScheme.forCurrentLocale();
    return ComponentGrouper.buildGroups(items, false, options, scheme, style, transparent, editor);
  }
}
