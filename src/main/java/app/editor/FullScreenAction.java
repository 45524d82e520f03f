/*
 * Toggles the editor between its place in the host and a screen-sized frame, and a non-null frame
 * means full screen is on. open records the parent, its BorderLayout constraint and the editor's
 * index, so that close can put the editor back where it was.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;

/**
 * The "fullscreen" item: shows the editor in a window of its own (ComponentFrame, which macOS lets
 * go full screen) as large as the screen, and back in its place when chosen again or closed.
 */
public final class FullScreenAction extends LorvoriaAction {
  private final JComponent editor;
  private ComponentFrame frame;
  private Container home;
  private Object constraints;
  private int index;

  public FullScreenAction(final JComponent editor) {
    super(Messages.getMessage(1625), EditorIcons.getFullscreenIcon());
    this.editor = editor;
    putValue("showcheckmark", Boolean.TRUE);
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    if (frame == null) {
      open();
    } else {
      close();
    }
  }

  private void open() {
    home = editor.getParent();
    // Only a BorderLayout parent has a constraint to restore; other layouts get null.
    constraints = home.getLayout() instanceof BorderLayout ? ((BorderLayout) home.getLayout()).getConstraints(editor) : null;
    index = home.getComponentZOrder(editor);
    frame = new ComponentFrame(editor, EditorContext.getProductName());
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
        // Closing the window takes the same path as the menu item, so the editor returns before
        // the frame is disposed.
        close();
      }
    });
    frame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
    // The host is laid out again now that the editor has left it.
    home.revalidate();
    home.repaint();
    frame.setVisible(true);
    setSelected(true);
  }

  private void close() {
    home.add(editor, constraints, index);
    frame.dispose();
    // Clearing frame makes the next action open again.
    frame = null;
    home.revalidate();
    home.repaint();
    setSelected(false);
  }
}
