/*
 * Builds the page width menu and the custom width dialog on the Swing thread and checks them only
 * through their Swing components. The menu test reads which check item is ticked for a given
 * selection. The dialog test types into the size field, watches the OK button's enabled state, and
 * catches the event the dialog raises through a broadcaster listener.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The rules the page width menu and the custom width dialog rest on. */
public class BreakpointTest {

  @Test
  public void theMenuTicksTheCustomWidthAndShowsIt() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // A selection of 800 px must tick index 7, the eighth and last check item, which is the
      // custom entry; items has already asserted that there are eight.
      final List<JCheckBoxMenuItem> custom = items(BreakpointSelection.lowerBound(800));
      assertTrue(custom.get(7).isSelected());
      assertEquals(1, ticked(custom));
      assertEquals(Messages.getMessage(1624) + " (800px)...", custom.get(7).getText());
    });
  }

  @Test
  public void theCustomWidthDialogTakesOnlyAWholeNumberAndSendsItAsTheChosenWidth() throws Exception {
    final List<TextEvent> events = new ArrayList<TextEvent>();
    final EditorEventBroadcaster broadcaster = new EditorEventBroadcaster();
    broadcaster.addListener(new EventListener() {
      public void raiseEvent(final TextEvent event) {
        events.add(event);
      }
    });
    final CustomSizeDialog size = DialogUser.onEdt(() -> CustomSizeDialog.show(new JFrame(), broadcaster));
    final JTextField field = DialogUser.first(size.dialog, JTextField.class, f -> "sizeTextField".equals(f.getName()));
    final JButton ok = DialogUser.first(size.dialog, JButton.class, b -> "OK".equals(b.getText()));
    SwingUtilities.invokeAndWait(() -> {
      field.setText("wide");
      assertFalse(ok.isEnabled());
      // Eleven digits lie beyond Integer.MAX_VALUE (2147483647), so a width too large for an int
      // must leave OK disabled, just as text does.
      field.setText("99999999999");
      assertFalse(ok.isEnabled());
      field.setText("800");
      assertTrue(ok.isEnabled());
      ok.doClick();
      // The frame made as the dialog's owner is disposed here so that it does not outlive the
      // test.
      size.dialog.getOwner().dispose();
    });
    // This check runs after invokeAndWait returns, so the event must be raised by the time the
    // click's work on the Swing thread is done: one event, carrying the typed width as its extra
    // int.
    assertEquals(1, events.size());
    assertEquals(EventFactory.BREAKPOINT_SELECTED, events.get(0).getActionCommand());
    assertEquals(800, events.get(0).getExtraInt());
  }

  /** The menu's check items: the six presets, all widths, custom. */
  private static List<JCheckBoxMenuItem> items(final BreakpointSelection selection) {
    final BreakpointMenu menu = new BreakpointMenu(new Supplier<BreakpointSelection>() {
      public BreakpointSelection get() {
        return selection;
      }
    }, DefaultConsumer.NO_OP, DefaultConsumer.NO_OP, new Consumer<Integer>() {
      public void consume(final Integer width) {
      }
    });
    final List<JCheckBoxMenuItem> items = new ArrayList<JCheckBoxMenuItem>();
    for (final Component child : menu.getComponents()) {
      if (child instanceof JCheckBoxMenuItem) {
        items.add((JCheckBoxMenuItem) child);
      }
    }
    // Only check items are collected, so separators and other children are skipped; the count of
    // eight lets callers address the custom entry as index 7.
    assertEquals(8, items.size());
    return items;
  }

  private static int ticked(final List<JCheckBoxMenuItem> items) {
    int count = 0;
    for (final JCheckBoxMenuItem item : items) {
      count += item.isSelected() ? 1 : 0;
    }
    return count;
  }
}
