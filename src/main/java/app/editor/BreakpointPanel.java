/*
 * Builds the view that shows the editor at a fixed breakpoint width. The editor sits in a scroll
 * pane of that width, centred in a grey grid panel, inside a container kept 100 pixels wider than
 * the width and as tall as the editor. The pane's own vertical bar is swapped for a hidden one
 * that mirrors the scroll bar passed in, so scrolling is driven from outside. The container
 * follows editor resizes, and its own resizes refresh the editor caret.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public final class BreakpointPanel {

  public static JComponent create(final EditorPane editorPane,
      final Integer pixelWidth,
      final Optional<MouseWheelListener> wheelListener,
      final JScrollBar verticalScrollBar) {

    final JComponent container = new JPanel();

    final int width = pixelWidth;
    final JScrollBar scrollBar = verticalScrollBar;
    final Optional<MouseWheelListener> wheelListeners = wheelListener;
    final JComponent verticalPane = container;
    final EditorPane liveEditor = editorPane;

    verticalPane.setLayout(new BorderLayout());

    // The editor may not have a height yet; the resize listener below repeats this sizing whenever
    // the editor changes size.
    updateSize(width, liveEditor, verticalPane, scrollBar);

    final JComponent horizontalPane = new JPanel(new GridBagLayout());
    horizontalPane.setBackground(Color.lightGray);

    final JScrollPane scrollPane = wrapInScrollPane(liveEditor,
        width,
        wheelListeners,
        scrollBar,
        horizontalPane);

    liveEditor.addComponentListener(new ComponentAdapter() {

      @Override
      public void componentResized(final ComponentEvent event) {
        updateSize(width, liveEditor, verticalPane, scrollBar);
      }
    });

    // Vertical fill with full vertical weight stretches the pane to the panel's height, while
    // CENTER keeps its fixed width in the middle.
    final GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.VERTICAL;
    horizontalPane.add(scrollPane, gbc);

    verticalPane.add(BorderLayout.CENTER, horizontalPane);
    verticalPane.addComponentListener(new ComponentAdapter() {

      @Override
      public void componentResized(final ComponentEvent event) {
        liveEditor.getEditorCaret().refreshCaret();
      }
    });
    return container;
  }

  private static void updateSize(final int width,
      final JComponent comonent,
      final JComponent container,
      JScrollBar scrollBar) {

    // For a width of 768 the container becomes 868 wide and as tall as the editor is at this
    // moment.
    final Dimension size = new Dimension(width + 100, comonent.getHeight());

    container.setMinimumSize(size);
    container.setPreferredSize(size);
    scrollBar.revalidate();
  }

  private static JScrollPane wrapInScrollPane(JComponent component,
      int width,
      final Optional<MouseWheelListener> wheelListeners,
      final JScrollBar scrollBar,
      final JComponent gridPanel) {

    int OFFSET_WIDTH = 2;

    final JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    ComponentFactory.configureScrollPane(scrollPane);
    scrollPane.setViewport(new JViewport() {

      @Override
      public void scrollRectToVisible(Rectangle rect) {
        super.scrollRectToVisible(rect);
        gridPanel.scrollRectToVisible(rect);
      }
    });
    scrollPane.setViewportView(component);
    // Width plus OFFSET_WIDTH gives 770 for a width of 768; the zero height is left to the
    // vertical fill set in create.
    scrollPane.setMinimumSize(new Dimension(width + OFFSET_WIDTH, 0));
    scrollPane.setPreferredSize(new Dimension(width + OFFSET_WIDTH, 0));

    // Replace existing vertical scroll bar
    final HiddenScrollBar verticalScrollBar = new HiddenScrollBar();
    scrollPane.setVerticalScrollBar(verticalScrollBar);

    // Replace the pane's own wheel listeners with the given ones
    for (final MouseWheelListener wheelListener : scrollPane.getMouseWheelListeners()) {
      scrollPane.removeMouseWheelListener(wheelListener);
    }

    for (final MouseWheelListener wheelListener : wheelListeners) {
      scrollPane.addMouseWheelListener(wheelListener);
    }

    scrollBar.addAdjustmentListener(new AdjustmentListener() {

      @Override
      public void adjustmentValueChanged(final AdjustmentEvent event) {
        // Copies the external bar's value, extent and range onto the hidden bar, and the scroll
        // pane moves its viewport to follow the hidden bar's model.
        verticalScrollBar.setValues(event.getValue(), scrollBar.getVisibleAmount(),
            scrollBar.getMinimum(), scrollBar.getMaximum());
      }
    });
    return scrollPane;
  }
}
