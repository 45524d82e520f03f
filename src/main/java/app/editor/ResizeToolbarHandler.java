package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.text.Element;

/**
 * Keeps the table toolbar beside its table when the pane is resized (the toolbar follows scrolling
 * itself): while the caret is in a table it tells again that it is (event 12), which places the
 * toolbar anew.
 */
public final class ResizeToolbarHandler {
  private final ELJBean bean;
  private final LorvoriaEditorPane pane;

  public ResizeToolbarHandler(final ELJBean bean, final LorvoriaEditorPane pane) {
    this.bean = bean;
    this.pane = pane;
  }

  public void install() {
    // Without a pane no listener is added and the handler does nothing.
    if (pane == null) {
      return;
    }
    pane.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(final ComponentEvent e) {
        replace();
      }
    });
  }

  private void replace() {
    final Element start = bean.getSelectionManager().getElementAtBeginningOfSelection();
    // Nothing is broadcast unless the selection starts inside a table.
    if (start != null && bean.getTableManager().getTableAncestor(start) != null) {
      // The caret position goes along as text.
      bean.getEventBroadcaster().broadcastEvent(EventFactory.createEvent(12, String.valueOf(pane.getCaretPosition())));
    }
  }
}
