/*
 * Keeps three table toolbar actions selected or deselected to match the position of the selection
 * start. On event ids 11, 12 and 207 or on RAISE_EVENT, it finds the cell and table around that
 * start and reads the table's width. Nothing reaches raiseEvent through the bean until install
 * registers this listener with the bean's broadcaster.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Keeps the table toolbar's toggles in step with the caret: applyCellHeaders is selected in a
 * header cell, percentageTableSizing in a table with a percentage width and pixelTableSizing in one
 * with a pixel width.
 */
public final class ToolbarButtonHandler implements EventListener {
  private final ELJBean bean;
  private final LorvoriaEditorPane pane;

  public ToolbarButtonHandler(final ELJBean bean, final LorvoriaEditorPane pane) {
    this.bean = bean;
    this.pane = pane;
  }

  public void install() {
    bean.getEventBroadcaster().registerBeanEditorListener(this);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    final int id = event.getActionCommand();
    if (id == 11 || id == 12 || id == 207 || id == TextEvent.RAISE_EVENT) {
      final Element start = bean.getSelectionManager().getElementAtBeginningOfSelection();
      final Element cell = start == null ? null : bean.getTableManager().getTableCellAncestor(start);
      // With no element at the selection start, table and width stay null, so both sizing actions
      // are deselected.
      final Element table = start == null ? null : bean.getTableManager().getTableAncestor(start);
      final Object width = table == null ? null : widthOf(table);
      select("applyCellHeaders",
          ElementUtils.hasTag(cell, HTML.Tag.TH));
      // The width is compared as trimmed text: "50%" or " 50% " selects percentage sizing, while
      // "400" or "400px" selects pixel sizing. A table with no width deselects both.
      select("percentageTableSizing", width != null && width.toString().trim().endsWith("%"));
      select("pixelTableSizing", width != null && !width.toString().trim().endsWith("%"));
    }
  }

  /**
   * A CSS width wins over the HTML width attribute; the HTML value is used only when no CSS width
   * is set.
   */
  private static Object widthOf(final Element table) {
    final Object css = table.getAttributes().getAttribute(CSS.Attribute.WIDTH);
    return css != null ? css : table.getAttributes().getAttribute(HTML.Attribute.WIDTH);
  }

  /**
   * Names the action controller does not know are skipped, so a configuration without one of these
   * buttons is left alone.
   */
  private void select(final String name, final boolean selected) {
    final LorvoriaAction action = bean.getActionController().getAction(name);
    if (action != null) {
      action.setSelected(selected);
    }
  }
}
