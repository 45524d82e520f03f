/*
 * Builds a tooltip panel that lists a range's comments, each a bold header (the author, plus a
 * medium date and short time when one is set) above its wrapped text. The range bounds are read
 * from the manager once, at construction, so every save and delete rewrites the whole comment list
 * of that same from-to range through replaceComments. Only when editable, and only for comments
 * whose author is in users, the text area is editable and gets a save-on-focus-loss listener and a
 * delete button. These areas are kept in editors so that requestFocus can land in one of them.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.plugins.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The comments of a range, shown over the editor: each comment's author, time and text. When
 * editable, the user's own comments can be written and deleted there; a change is saved when its
 * text loses the focus.
 */
public class CommentTooltip extends JComponent {
  /**
   * Editable text areas in display order; it stays empty when nothing is editable, and
   * requestFocus then focuses the tooltip itself.
   */
  private final List<RightToLeftInsetPanel> editors = new ArrayList<RightToLeftInsetPanel>();

  /** An empty tooltip, not shown. */
  public CommentTooltip() {
    setVisible(false);
  }

  public CommentTooltip(final CommentManager manager, final List<?> comments, final List<String> users,
      final SelectionGuard guard, final boolean editable) {
    final Translator translator = new Translator(CommentingPlugin.class);
    final int from = manager.getStart();
    final int to = manager.getEnd();
    final List<CommentEntry> entries = new ArrayList<CommentEntry>();
    // Each element is cast to CommentEntry, so a list holding anything else throws
    // ClassCastException here.
    for (final Object comment : comments) {
      entries.add((CommentEntry) comment);
    }
    setLayout(new BorderLayout());
    final JPanel list = new JPanel();
    list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
    list.setOpaque(false);
    final Color background = UIManager.getColor("ToolTip.background");
    final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    for (int i = 0; i < entries.size(); i++) {
      final CommentEntry entry = entries.get(i);
      // A final copy of the loop index, so the listeners below can address this comment's slot in
      // entries.
      final int index = i;
      final JLabel header = new JLabel(entry.getAuthor() + (entry.getTime() == null ? "" : "  " + format.format(entry.getTime())));
      header.setFont(header.getFont().deriveFont(Font.BOLD));
      header.setAlignmentX(LEFT_ALIGNMENT);
      list.add(header);
      final RightToLeftInsetPanel text = new RightToLeftInsetPanel();
      text.setText(entry.getText());
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      text.setColumns(24);
      text.setOpaque(false);
      text.setAlignmentX(LEFT_ALIGNMENT);
      text.setComponentOrientation(getComponentOrientation());
      // A comment counts as the user's own when its exact author string is one of users; a comment
      // by anyone else stays read-only even when editable is true.
      final boolean own = editable && users.contains(entry.getAuthor());
      text.setEditable(own);
      list.add(text);
      if (own) {
        editors.add(text);
        text.addFocusListener(new FocusAdapter() {
          @Override
          public void focusLost(final FocusEvent e) {
            // Saves only when the text differs from the stored entry. The entry is then replaced
            // in entries, so a later focus loss with no new edits sends nothing, and the manager
            // gets a copy of the list.
            if (!text.getText().equals(entries.get(index).getText())) {
              entries.set(index, new CommentEntry(entry.getAuthor(), entry.getTime(), text.getText()));
              final List<CommentEntry> changed = new ArrayList<CommentEntry>(entries);
              manager.replaceComments(from, to, changed);
            }
          }
        });
        final JButton delete = new JButton(translator.getString(2));
        delete.setAlignmentX(LEFT_ALIGNMENT);
        delete.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(final ActionEvent e) {
            // Copies entries, which already hold any edits saved on focus loss, and drops this
            // comment by position.
            final List<CommentEntry> rest = new ArrayList<CommentEntry>(entries);
            rest.remove(index);
            // Releasing the guard clears its blocked and pinned flags before the tooltip is hidden
            // and the range is rewritten without this comment.
            guard.release();
            setVisible(false);
            manager.replaceComments(from, to, rest);
          }
        });
        list.add(delete);
      }
      list.add(Box.createVerticalStrut(4));
    }
    add(list, BorderLayout.CENTER);
    setOpaque(true);
    // Falls back to a fixed pale colour when the look and feel defines no tooltip background.
    setBackground(background == null ? new Color(0xffffe1) : background);
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
        BorderFactory.createEmptyBorder(4, 6, 4, 6)));
  }

  @Override
  protected void paintComponent(final java.awt.Graphics g) {
    // The component is opaque, so it fills its whole bounds with the background; the child
    // components paint over it.
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
  }

  /** Puts the focus in the last comment the user may write, else on the tooltip. */
  @Override
  public void requestFocus() {
    if (editors.isEmpty()) {
      super.requestFocus();
    } else {
      // With two own comments, the focus goes into the second one's text.
      editors.get(editors.size() - 1).requestFocusInWindow();
    }
  }
}
