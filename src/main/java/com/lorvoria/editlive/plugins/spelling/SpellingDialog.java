/*
 * Walks the document one misspelt word at a time through the service's findNext, keeping the found
 * span in current and its text in word. Each step selects the span in the pane, lists the
 * checker's suggestions and fills the replacement field. Replacing the word goes through the
 * service and resumes after the new text. Skipping resumes after the word. Adding the word stores
 * it and resumes at its start, since it now counts as correct. When findNext finds nothing, the
 * dialog closes and a completion message follows.
 */
package com.lorvoria.editlive.plugins.spelling;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.spelling.SpellChecker;

import app.editor.EditorPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.text.BadLocationException;

/**
 * The spelling dialog: goes through the misspelt words of the document from its start, selecting
 * each in the pane, and changes, ignores or adds it.
 */
final class SpellingDialog extends JDialog {
  /**
   * Used for findNext, replace, addWord and checker, so the dialog shares the background marker's
   * checker and document.
   */
  private final BackgroundSpellChecker service;
  private final EditorPane pane;
  private final Translator translator;
  private final JLabel notFound = new JLabel();
  private final JTextField changeTo = new JTextField(20);
  private final JList<String> suggestions = new JList<String>();
  /**
   * The span {start, end} of the word on show, set by next. It is null only after a search found
   * nothing, by which time the dialog is disposed.
   */
  private int[] current;
  /**
   * The document text of current when it was found; replace compares against it, so a word edited
   * in the meantime is left alone.
   */
  private String word;

  private SpellingDialog(final BackgroundSpellChecker service, final EditorPane pane, final Translator translator) {
    // The dialog is modal and owned by the pane's frame, so setVisible in check blocks until the
    // dialog is disposed.
    super(JOptionPane.getFrameForComponent(pane), translator.getString(1), true);
    this.service = service;
    this.pane = pane;
    this.translator = translator;
    suggestions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Picking a suggestion copies it into the replacement field; the null check skips selection
    // events that leave nothing selected, as when the list is refilled.
    suggestions.addListSelectionListener(e -> {
      if (suggestions.getSelectedValue() != null) {
        changeTo.setText(suggestions.getSelectedValue());
      }
    });
    final JPanel fields = new JPanel(new GridLayout(0, 1, 0, 2));
    fields.add(notFound);
    fields.add(new JLabel(translator.getString(12)));
    fields.add(changeTo);
    suggestions.setVisibleRowCount(6);
    final JPanel words = new JPanel(new BorderLayout(0, 5));
    words.add(fields, BorderLayout.NORTH);
    words.add(new JScrollPane(suggestions), BorderLayout.CENTER);
    final JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
    buttons.add(button(6, () -> change()));
    // Resumes at the word's end, so the same occurrence is passed over.
    buttons.add(button(7, () -> next(current[1])));
    buttons.add(button(8, () -> {
      // Once added, the word is no longer misspelt, so searching again from its start moves on to
      // the next one.
      service.addWord(word);
      next(current[0]);
    }));
    buttons.add(button(9, () -> dispose()));
    final JPanel content = new JPanel(new BorderLayout(10, 0));
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    content.add(words, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.EAST);
    setContentPane(content);
    // The first button, which runs change, answers Enter.
    getRootPane().setDefaultButton((JButton) buttons.getComponent(0));
    pack();
    setLocationRelativeTo(pane);
  }

  /** Checks the pane's document; says so when the checker is not loaded or nothing is misspelt. */
  static void check(final BackgroundSpellChecker service, final EditorPane pane, final Translator translator) {
    // findNext finds nothing without a loaded checker, so this warns here instead of letting the
    // walk report a complete check.
    if (service.checker() == null) {
      JOptionPane.showMessageDialog(pane, translator.getString(11), translator.getString(1), JOptionPane.WARNING_MESSAGE);
      return;
    }
    final SpellingDialog dialog = new SpellingDialog(service, pane, translator);
    // If there is no first word, next has already disposed the dialog and reported completion, so
    // the dialog is shown only when there is a word to fix.
    if (dialog.next(0)) {
      dialog.setVisible(true);
    }
  }

  /**
   * The label is a key passed to the translator.
   */
  private JButton button(final int label, final Runnable action) {
    final JButton button = new JButton(translator.getString(label));
    button.addActionListener(e -> action.run());
    return button;
  }

  private void change() {
    final String replacement = changeTo.getText();
    service.replace(current[0], current[1], word, replacement);
    // Resumes right after the inserted text. For example, a word at 10 to 15 changed to a
    // 7-character replacement resumes at 17. The offset is used even when replace left the text
    // alone.
    next(current[0] + replacement.length());
  }

  /** Shows the next misspelt word from the offset; at the end says the check is complete. */
  private boolean next(final int from) {
    current = service.findNext(from);
    if (current == null) {
      dispose();
      JOptionPane.showMessageDialog(pane, translator.getString(10), translator.getString(1), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    try {
      word = pane.getDocument().getText(current[0], current[1] - current[0]);
    } catch (BadLocationException e) {
      // The span came from this document a moment earlier, so a bad location here is rethrown
      // unchecked.
      throw new IllegalStateException(e);
    }
    pane.select(current[0], current[1]);
    notFound.setText(translator.getString(5) + " " + word);
    final SpellChecker checker = service.checker();
    final List<String> found = checker.suggest(word);
    suggestions.setListData(found.toArray(new String[0]));
    // The field starts with the word itself; selecting the first suggestion then fires the list
    // listener, which overwrites the field with that suggestion.
    changeTo.setText(word);
    if (!found.isEmpty()) {
      suggestions.setSelectedIndex(0);
    }
    return true;
  }
}
