/*
 * Builds an editable list of media sources inside the given panel: a caption above a scroll pane
 * whose content holds one row per source, kept by a SourceRowManager. Each row's add and remove
 * buttons call back into that manager. The returned ResultPanel turns the rows present at call
 * time into sources of the chosen media type.
 */
package app.editor;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public final class SourceListPanel extends JPanel {
  public static ResultPanel<List<Source>> create(JPanel panel, MediaType mediaType, List<Format> formats, List<Source> sources) {
    panel.add(ComponentFactory.createLabel(Messages.getMessage(1644)), "span, shrinky");
    ScrollContent content = new ScrollContent();
    // These column constraints keep the caption, format box and button columns at preferred width,
    // while the text field column takes the spare space.
    content.setLayout(new MigLayout("ins 0", "[pref!][fill,grow][pref!][pref!]"));
    JScrollPane scrollPane = new JScrollPane(content);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);
    // hmin 115 gives the scroll pane a minimum height even when it holds a single row.
    panel.add(scrollPane, "span, growx, hmin 115");
    List optionals = Lists.mapList(Optional.wrapFunction(), (Collection)sources);
    Optional empty = Optional.empty();
    // Always show at least one (empty) row.
    List list = optionals.isEmpty() ? Collections.singletonList(empty) : optionals;
    SourceRowManager rowManager = new SourceRowManager(content);
    rowManager.addAll(Lists.mapList(new Function<Optional<Source>, SourceRow>() {
      @Override
      public final SourceRow apply(Optional<Source> item) {
        Optional source = (Optional)item;
        return createRow(source, formats, rowManager);
      }
    }, (Collection)list));
    return new ResultPanel() {
      @Override
      public final Component getComponent() {
        return panel;
      }

      @Override
      public final Object getValue() {
        // Rows are read when getValue is called, so added, removed or edited rows count; a row
        // with empty text yields an empty Optional.
        return ListFlattener.flatten(Lists.mapList(new Function<SourceRow, Optional<Source>>() {
          @Override
          public final Optional<Source> apply(SourceRow item) {
            SourceRow row = (SourceRow)item;
            return row.buildSource(mediaType);
          } }, (Collection)rowManager.getRows()));
      }
    };
  }

  /**
   * The add callback inserts a fresh empty row after the clicked row, built through this same
   * method so it gets the same callbacks. The remove callback defers to the manager, which only
   * clears the last remaining row.
   */
  private static SourceRow createRow(Optional<Source> source, List<Format> formats, SourceRowManager rowManager) {
    return SourceRow.create(formats, new Consumer() {
      @Override
      public final void consume(Object row) {
        SourceRow sourceRow = (SourceRow)row;
        rowManager.insertAfter(sourceRow, createRow(Optional.empty(), formats, rowManager));
      }
    }, new Consumer() {
      @Override
      public final void consume(Object row) {
        SourceRow sourceRow = (SourceRow)row;
        rowManager.removeRow(sourceRow);
      }
    }, source);
  }
}
