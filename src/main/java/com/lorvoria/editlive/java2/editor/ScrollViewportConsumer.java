/*
 * Given a preferred width, builds a BreakpointPanel line-number view tied to the text pane. The
 * view goes into the design scroll pane with a new vertical scroll bar, and the panel is given
 * that same bar.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Consumer;
import app.editor.Optional;
import app.editor.BreakpointPanel;

import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

final class ScrollViewportConsumer extends Consumer {
   private EditorPane editorPane;

   ScrollViewportConsumer(EditorPane _editorPane) {
      editorPane = _editorPane;
   }

   @Override
   public final void consume(Object next) {
      Integer preferredWidth = (Integer)next;
      JScrollBar verticalFakeScroll = new JScrollBar(JScrollBar.VERTICAL);
      // The view it scrolls is a plain panel, so the wheel moves it by the bar's unit, as the editor's other scroll panes.
      verticalFakeScroll.setUnitIncrement(16);

      MouseWheelListener[] wheelListeners = editorPane.textPane.getMouseWheelListeners();
      // The text pane's wheel listener is passed on only when there is exactly one. With none or
      // several, the panel gets an empty Optional.
      Optional<MouseWheelListener> wheelListener = wheelListeners.length==1?
            Optional.of(wheelListeners[0]):
            Optional.empty();

      JComponent lineNumberView = BreakpointPanel.create(
         editorPane.textPane,
         preferredWidth,
         wheelListener,
         verticalFakeScroll
      );

      // The panel was built with this same bar, so the scroll pane and the view share one scroll
      // bar instance.
      editorPane.designScroll.setViewportView(lineNumberView);
      editorPane.designScroll.setVerticalScrollBar(verticalFakeScroll);
   }
}
