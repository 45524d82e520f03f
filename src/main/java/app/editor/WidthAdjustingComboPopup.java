/*
 * A combo popup, white with a single-cell grid layout, that widens beyond the combo box when its
 * list needs more room.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicComboPopup;

public final class WidthAdjustingComboPopup extends BasicComboPopup {

  public final JMenuItem add(JMenuItem item)
  {
      return super.add(item);
  }

  public WidthAdjustingComboPopup(JComboBox comboBox)
  {
      super(comboBox);
      setBackground(Color.WHITE);
      setLayout(new GridLayout());
  }

  protected final Rectangle computePopupBounds(int px, int py, int pw, int ph)
  {
      WidthAdjustingComboPopup comboPopUp = this;
      int scrollBarWidth = comboPopUp.scroller.getVerticalScrollBar().getMaximumSize().width;
      JList jlist = comboPopUp.getList();
      Dimension dim = jlist.getPreferredSize();
      Insets insets = comboPopUp.getInsets();
      // The needed width is the list's preferred width plus the left and right insets plus the
      // scrollbar's maximum width. Example: a list of 150, insets of 1 and 1 and a scrollbar of 17
      // give 169; a 120-wide combo gets 169, while a 200-wide one keeps 200.
      int preferredWidth = (dim.width + insets.left + insets.right) + scrollBarWidth;
      int popupWidth = preferredWidth;
      if(preferredWidth < pw)
          popupWidth = pw;
      return super.computePopupBounds(px, py, popupWidth, ph);
  }
}
