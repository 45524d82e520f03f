/*
 * Builds a capsule panel that joins an action button to a fixed-width popup button and keeps the
 * buttons' segment styling in step with the capsule. The capsule listens for changes to its own
 * segment-position client property. When capsule styling is on, the listener restyles both
 * buttons: orderPair puts them in visual order for the orientation, and combinePosition splits the
 * capsule's position between them. Setting the capsule's position to ONLY at the end fires that
 * listener once, so the listener must already be registered.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Builds a capsule of an action button joined to a popup button.
 */
public final class CapsuleFactory {
  private static final SegmentStyle style = SegmentStyle.SEGMENTED_CAPSULE;

  public static JComponent createCapsule(final LorvoriaAction mainAction, final LorvoriaAction popupAction, final Boolean hoverExpand, final UIOptions uiOptions, final Editor editor, final Function<Unit, JPopupMenu> popup) {
    final JComponent capsule;

    // Assert.
    Preconditions.checkNotNull(mainAction);
    Preconditions.checkNotNull(editor);
    Preconditions.checkNotNull(uiOptions);
    Preconditions.checkNotNull(editor);

    // Defs.
    final ActionButton mainButton = new ActionButton(mainAction, uiOptions, editor);
    final ActionButton popupButton = PopupActionButton.createFixedWidth(popupAction, uiOptions, popup, hoverExpand);

    // Figure component.

    capsule = ComponentFactory.createPanel(uiOptions.useLorvoriaLookAndFeel);

    capsule.setOpaque(false);
    ComponentFactory.applyDefaults(capsule);
    capsule.setLayout(new BorderLayout());
    capsule.setBorder(BorderFactory.createEmptyBorder());

    capsule.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent e) {
        final String propertyName = e.getPropertyName();

        // Only the capsule's position property matters here; putClientProperty also fires for
        // JButton.buttonType, which is ignored.
        if (propertyName.equals("JButton.segmentPosition") && uiOptions.useCapsuleStyle) {
          final CapsuleStyleScheme scheme = CapsuleStyleScheme.forComponent(capsule);
          // A value that does not parse as a SegmentPosition is treated as FIRST.
          final SegmentPosition modelPosition = Enums.parse(SegmentPosition.class, e.getNewValue().toString()).orElse(SegmentPosition.FIRST);
          final HtmlAttribute<JComponent, JComponent> segments = orderPair(scheme, mainButton, popupButton);
          final SegmentPosition position1 = scheme.positionFor(modelPosition);
          // Traced: a capsule at ONLY gives FIRST and LAST, at FIRST gives FIRST and MIDDLE, at
          // LAST gives MIDDLE and LAST, and at MIDDLE gives MIDDLE for both. SegmentStyler.apply
          // then maps each position through the scheme again before writing the label.
          final SegmentPosition fromPosition = combinePosition(position1, SegmentPosition.FIRST);
          final SegmentPosition toPosition = combinePosition(position1, SegmentPosition.LAST);

          SegmentStyler.apply(segments.first, style, fromPosition, scheme);
          SegmentStyler.apply(segments.second, style, toPosition, scheme);
        }
      }
    });

    // Main asymmetric pane.
    capsule.add(mainButton, BorderLayout.CENTER);
    // LINE_END follows the component orientation: right in left-to-right, left in right-to-left.
    capsule.add(popupButton, BorderLayout.LINE_END);

    // Queries
    final Dimension size1 = mainButton.getSize();
    final Dimension size2 = popupButton.getSize();

    // Geom
    final Dimension containerSize = new Dimension(size1.width + size2.width, size1.height);

    // Reach in
    capsule.setSize(containerSize);
    // A capsule alone in its group is a whole segment, its buttons the first and last of it; a
    // group that places the capsule sets its position again.
    SegmentStyler.applySegmentPosition(capsule, style, SegmentPosition.ONLY.getValue());

    return capsule;
  }

  // Static Methods

  static HtmlAttribute<JComponent, JComponent> orderPair(final CapsuleStyleScheme scheme, final JComponent c1, final JComponent c2) {
    // Identity comparison works because the private constructor leaves only the two static
    // instances; any scheme other than LEFT_TO_RIGHT puts the popup button first.
    if (scheme == CapsuleStyleScheme.LEFT_TO_RIGHT) {
      return HtmlAttribute.of(c1, c2);
    } else {
      return HtmlAttribute.of(c2, c1);
    }
  }

  private static SegmentPosition combinePosition(final SegmentPosition currentPosition, final SegmentPosition newPosition) {
    // An end position survives only when it matches the end being asked for or the capsule stands
    // alone; any other mix is an inner join, hence MIDDLE.
    if (currentPosition != newPosition && currentPosition != SegmentPosition.ONLY) {
      return SegmentPosition.MIDDLE;
    } else {
      return newPosition;
    }
  }
}
