/*
 * Builds an editor from an inline config with an edit menu holding undo and redo and a format
 * toolbar holding bold and undo. A listener records the action command of every TextEvent the
 * editor raises. The test then clicks the Undo menu item and the Bold button on the Swing thread
 * and checks the commands they raise, in order.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import static org.junit.Assert.assertEquals;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import org.junit.Test;

/** Menus and toolbars built from a config: their items raise numbered events. */
public class MenusAndToolbarsTest {
  private static final String CONFIG = "<editorConfig><menubar>"
      + "<menu name=\"lorvoria_editmenu\"><menuItem name=\"undo\"/><menuItem name=\"redo\"/></menu>"
      + "</menubar><toolbars><toolbar name=\"format\"><toolbarButton name=\"bold\"/><toolbarButton name=\"undo\"/>"
      + "</toolbar></toolbars></editorConfig>";

  @Test
  public void aMenuItemAndAToolbarButtonRaiseTheirEvents() throws Exception {
    // The listener adds to this list while the test clears and copies it, so a copy-on-write list
    // keeps those concurrent reads and writes consistent.
    final List<Integer> events = new CopyOnWriteArrayList<Integer>();
    try (EditorFixture editor = EditorFixture.start(
        EditorFixture.parameters("<html><body><p>Some words</p></body></html>", CONFIG),
        (TextEvent e) -> events.add(e.getActionCommand()))) {
      final JMenuItem undo = editor.find("Undo", JMenuItem.class);
      final AbstractButton bold = editor.find("Bold", AbstractButton.class);
      // An edit, so that there is something to undo.
      editor.onEdt(() -> {
        editor.bean().getDocumentModifier().insertString(1, null, "x");
        return null;
      });
      final List<Integer> clicked = editor.onEdt(() -> {
        // Drops commands raised by startup and by the insert, so only the clicks' commands are
        // kept; the copy is taken in the same Swing-thread task.
        events.clear();
        undo.doClick();
        bold.doClick();
        return new ArrayList<Integer>(events);
      });
      // Undo is 3; the bold button raises its attribute's command, 40.
      assertEquals(Arrays.asList(3, 40), clicked.stream().filter(e -> e == 3 || e == 40).collect(Collectors.toList()));
    }
  }
}
