package app.editor;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Plays the user for the tests: starts a command that shows a modal dialog, then finds the dialog and answers it. */
final class DialogUser {
  private DialogUser() {
  }

  /** Runs the work on the Swing thread later, as a click does: it may show a modal dialog. */
  static void later(final Runnable work) {
    // Returns at once: a modal dialog shown by the work blocks only the Swing thread, so the test
    // can go on to find and answer it.
    SwingUtilities.invokeLater(work);
  }

  /** The showing dialog whose title contains the text ("" for any), waited for up to 10 s. */
  static JDialog await(final String title) throws Exception {
    // 200 tries 50 ms apart make the 10 s. Every string contains "", so "" takes the first showing
    // dialog; a null title reads as "null".
    for (int i = 0; i < 200; i++) {
      final JDialog dialog = onEdt(() -> {
        for (final Window window : Window.getWindows()) {
          if (window instanceof JDialog && window.isShowing() && String.valueOf(((JDialog) window).getTitle()).contains(title)) {
            return (JDialog) window;
          }
        }
        return null;
      });
      if (dialog != null) {
        return dialog;
      }
      // Sleeps off the Swing thread, which must stay free to show the dialog.
      Thread.sleep(50);
    }
    throw new AssertionError("No dialog \"" + title + "\" showed");
  }

  /** Waits until no dialog shows and the Swing thread has done what the closing started. */
  static void closed() throws Exception {
    for (int i = 0; i < 200; i++) {
      final boolean showing = onEdt(() -> {
        for (final Window window : Window.getWindows()) {
          if (window instanceof JDialog && window.isShowing()) {
            return true;
          }
        }
        return false;
      });
      if (!showing) {
        // An empty task queued last: once it has run, every event the closing posted before it has
        // run too.
        onEdt(() -> null);
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("A dialog stayed open");
  }

  /** Presses the dialog's button with this text. */
  static void press(final Container dialog, final String text) throws Exception {
    final AbstractButton button = first(dialog, AbstractButton.class, b -> text.equals(b.getText()));
    onEdt(() -> {
      button.doClick();
      return null;
    });
  }

  /** The question an option pane asks. */
  static String question(final Container dialog) throws Exception {
    return String.valueOf(first(dialog, JOptionPane.class, p -> true).getMessage());
  }

  /** Picks the file in the dialog's file chooser and approves it. */
  static void choose(final Container dialog, final File file) throws Exception {
    final JFileChooser chooser = first(dialog, JFileChooser.class, c -> true);
    onEdt(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
      return null;
    });
  }

  /** Types the texts into the dialog's own text fields (not those of combo boxes or tables), in their order. */
  static void fill(final Container dialog, final String... texts) throws Exception {
    final List<JTextField> fields = all(dialog, JTextField.class);
    // Keeps only showing fields outside combo boxes and tables, so the texts line up with the
    // visible fields in order. A null text leaves its field as it is, and more texts than fields
    // fail the call.
    fields.removeIf(f -> !f.isShowing() || SwingUtilities.getAncestorOfClass(JComboBox.class, f) != null
        || SwingUtilities.getAncestorOfClass(JTable.class, f) != null);
    onEdt(() -> {
      for (int i = 0; i < texts.length; i++) {
        if (texts[i] != null) {
          fields.get(i).setText(texts[i]);
        }
      }
      return null;
    });
  }

  /**
   * The first match in depth-first order, a container before its children; none fails the test.
   */
  static <T extends Component> T first(final Container root, final Class<T> type, final java.util.function.Predicate<T> test) throws Exception {
    for (final T found : all(root, type)) {
      if (test.test(found)) {
        return found;
      }
    }
    throw new AssertionError("No " + type.getSimpleName() + " in " + root);
  }

  static <T extends Component> List<T> all(final Container root, final Class<T> type) throws Exception {
    return onEdt(() -> {
      final List<T> found = new ArrayList<T>();
      collect(root, type, found);
      return found;
    });
  }

  private static <T extends Component> void collect(final Component component, final Class<T> type, final List<T> found) {
    if (type.isInstance(component)) {
      found.add(type.cast(component));
    }
    if (component instanceof Container) {
      for (final Component child : ((Container) component).getComponents()) {
        collect(child, type, found);
      }
    }
  }

  /** Waits up to 5 s until the test holds on the Swing thread. */
  static void until(final Callable<Boolean> test) throws Exception {
    // 100 tries 50 ms apart make the 5 s. The check runs once more after the loop, so a test that
    // turned true after the last try still passes.
    for (int i = 0; i < 100 && !onEdt(test); i++) {
      Thread.sleep(50);
    }
    assertTrue("waited 5 s in vain", onEdt(test));
  }

  /**
   * Must not be called on the Swing thread, where invokeAndWait throws. An exception of the work
   * comes back from get wrapped in an ExecutionException.
   */
  static <T> T onEdt(final Callable<T> work) throws Exception {
    final FutureTask<T> task = new FutureTask<T>(work);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }
}
