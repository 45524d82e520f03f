/*
 * Shows a floating comment tooltip inside the editor pane when the mouse rests over text that
 * carries the comment attribute. mouseMoved looks up the character under the pointer. It hides a
 * visible tooltip once the pointer leaves the tooltip and highlight area, and it schedules a
 * SelectionTask on a daemon Timer with a one-second delay. While that task waits, an
 * AreaExitListener cancels it if the pointer leaves the highlight area computed at scheduling
 * time. When the task fires, it moves to the event thread and, unless the user's selection already
 * covers the hovered range, calls updateTooltip to highlight the range, build the tooltip from the
 * comments found and position it. The tooltip, pendingTask, mousePoint and lastPoint fields are
 * shared across all these paths.
 */
package com.lorvoria.editlive.plugins.commenting;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;

import app.editor.EditorPane;
import app.editor.SideEffect;
import app.editor.SwingTasks;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * A mouse listener that performs automated comment tooltips.
 */
public class CommentTooltipHandler extends MouseAdapter implements EventListener
{
  private static final Log log = LogFactory.getLog(CommentTooltipHandler.class);

  protected LorvoriaEditorPane editorPane;
  private final ViewManager viewManager;
  private final HTML.Tag commentTag;
  /**
   * A daemon timer does not keep the JVM alive; rescheduleTooltip replaces it because a cancelled
   * Timer rejects any further schedule call.
   */
  private Timer timer = new Timer(true);
  /**
   * The most recently scheduled hover task; it is cancelled before a new one is created, so only
   * one hover delay is pending.
   */
  protected SelectionTask pendingTask;
  protected Point mousePoint;
  protected CommentTooltip tooltip;
  final CommentManager commentModel;
  private final CommentBeanAdapter listProvider;
  /**
   * Anchor for placeTooltip: the mouse point on the hover path, or the bottom-right corner of the
   * last selected character on the selection path.
   */
  private Point lastPoint;
  private SelectionGuard selectionGuard;
  private final boolean editable;

  public CommentTooltipHandler(final CommentManager commentModel, final LorvoriaEditorPane editorPane, final ViewManager viewManager, final HTML.Tag commentTag, final CommentBeanAdapter listProvider, final boolean editable)
  {
    this.editorPane = editorPane;
    this.viewManager = viewManager;
    this.commentTag = commentTag;
    this.commentModel = commentModel;
    this.listProvider = listProvider;
    this.editable = editable;
    this.tooltip = new CommentTooltip();
    selectionGuard = new SelectionGuard(this.editorPane, new SelectionListener(this));
  }

  public void raiseEvent(final TextEvent e)
  {
    // Commands 2 and 3 both fall through to the same rebuild; every other command is ignored.
    switch (e.getActionCommand())
    {
      // rebuild a visible tooltip for the current comment range
      case 3 :
      case 2 :
        SwingTasks.runOnEventThread(new SideEffect()
        {

          public final void runEffect()
          {
            // Only a showing tooltip is rebuilt; its old location is captured first so the
            // replacement appears in the same spot, covering the comment model's current start and
            // end.
            if (tooltip.isVisible())
            {
              final Point location = tooltip.getLocation();
              hideTooltip();
              tooltip = createTooltip(commentModel.getStart(), commentModel.getEnd());
              placeTooltip(location);
            }
          }

        });
    }
  }

  final CommentTooltip createTooltip(final int from, final int to)
  {
    final List comments = commentModel.findComments(from, to);
    return new CommentTooltip(commentModel, comments, listProvider.getList(), selectionGuard, editable); // create it when required
  }

  protected final void rescheduleTooltip()
  {
    if (pendingTask != null)
    {
      pendingTask.cancel();
    }
    // Timer.cancel discards every queued task, and a cancelled timer cannot be reused, hence the
    // new instance before updateTooltip reads the editor's current selection.
    timer.cancel();
    timer = new Timer(true); // Purge stale timer tasks.
    updateTooltip(false, true);
  }

  protected final void showTooltipForSelection()
  {
    // Hover path: the range comes from mousePoint, and the guard's current blocked state is passed
    // as clearSelection.
    updateTooltip(true, selectionGuard.isBlocked());
  }

  /**
   * Synchronized so that two callers cannot interleave replacing the tooltip field; a
   * BadLocationException from the range lookup is only logged and leaves the current tooltip
   * untouched.
   */
  private synchronized void updateTooltip(final boolean useSelection, final boolean clearSelection)
  {
    try
    {
      final int[] range = getSelectionRange(useSelection);
      // do not create a new tooltip if the user has selected a range the existing
      // tooltip already encompasses. We leave the selection intact without rescoping anything.
      final boolean selectionExistsInRange = (tooltip.isVisible() &&
                                             commentModel.getStart() <= range[0] &&
                                             commentModel.getEnd() >= range[1]);
      // Example: with a tooltip showing for 10..30, a range of 12..20 is already covered, so
      // nothing is rebuilt.
      if (!selectionExistsInRange && !selectionGuard.isBlocked()) // rebuild the tooltip
      {
        // Blocking before highlighting means any re-entrant call sees isBlocked and skips a second
        // rebuild.
        selectionGuard.block(clearSelection);
        commentModel.highlightRange(range[0], range[1]);
        final int from = range[0];
        final int to = range[1];
        if (tooltip != null && tooltip.isVisible())
        {
          hideTooltip();
        }
        tooltip = createTooltip(from, to);
        // The tooltip is kept hidden until placeTooltip has sized and positioned it, and
        // placeTooltip then makes it visible.
        tooltip.setVisible(false);
        placeTooltip(lastPoint);
      }
    }
    catch (final BadLocationException e)
    {
      log.debug("Unable to determine the location for the comment tooltip using the selection.", e);
    }
  }

  final void placeTooltip(final Point point)
  {
    // The tooltip becomes a child of the editor pane; hideTooltip removes it again, so each add is
    // paired with a remove.
    editorPane.add(tooltip);
    ((EditorPane)editorPane).moveToFront(tooltip);

    tooltip.setSize(tooltip.getPreferredSize());
    int x = point.x;
    int y = point.y + 10;

    // put it on the screen where possible
    final Rectangle bounds = editorPane.getVisibleRect();
    final Rectangle screen = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
    // The tooltip flips left of the point on right overflow. Example: visible width 400, x=350,
    // tooltip width 120 gives 470≥400, so x=230, clamped at 0.
    if (x + tooltip.getWidth() >= (screen.x + screen.width))
    {
      x = Math.max(x - tooltip.getWidth(), 0);
    }
    // The tooltip flips above the point with a 20px gap on bottom overflow. Example: visible
    // height 300, point y 280 gives y=290; with height 100, 390≥300, so y=170.
    if (y + tooltip.getHeight() >= (screen.y + screen.height))
    {
      y = Math.max(y - tooltip.getHeight() - 20, 0);
    }
    tooltip.setLocation(x, y);
    tooltip.setVisible(true);
  }

  protected final int[] getSelectionRange(final boolean useSelection) throws BadLocationException
  {
    final int[] range;
    if (useSelection)
    {
      range = getRangeAtPoint(mousePoint);
      lastPoint = mousePoint;
    }
    else
    {
      range = new int[2];
      range[0] = editorPane.getSelectionStart();
      range[1] = editorPane.getSelectionEnd();
      // The anchor is the character before the selection end; an end offset of 0 makes this lookup
      // throw, and updateTooltip logs that.
      final Rectangle rect = editorPane.modelToView(range[1] - 1);
      lastPoint = new Point((int)rect.getMaxX(), (int)rect.getMaxY());
    }
    return range;
  }

  final int[] getRangeAtPoint(final Point point)
  {
    // The pixel is mapped to a document offset, and a zero-length range there is handed to
    // expandRange, whose result is used as [start, end].
    final int pos = editorPane.viewToModel(point);
    return commentModel.expandRange(pos, pos);
  }

  private void hideIfMouseLeft(final MouseEvent e)
  {
    // always hide if the tooltip is showing and the mouse is outside its bounds
    if (tooltip.isVisible() && !selectionGuard.isBlocked())
    {
      // expand the bounds by 10px for leniency
      // the tooltip bounds plus the highlighted selection is what we want to see
      final Rectangle bounds = getTooltipBounds();
      final Rectangle tooltipBounds = bounds;
      // Example: a tooltip at (100,50) sized 200x80 is tested as (90,40) sized 220x100;
      // tooltipBounds is the same object, so it carries the margin too.
      bounds.x = Math.max(bounds.x - 10, 0);
      bounds.y = Math.max(bounds.y - 10, 0);
      bounds.height += 20;
      bounds.width += 20;
      Area area = buildHighlightArea(commentModel.getStart(), commentModel.getEnd());
      if (area == null)
      {
        area = new Area(tooltipBounds);
      }
      else
      {
        area.add(new Area(tooltipBounds));
      }
      if (!area.contains(e.getX(), e.getY()))
      {
        hideTooltip();
      }
    }
  }

  /**
   * Starts from the allocation of the view at start, then walks successive views while each ends
   * at or before end, adding each view's allocation, so the area covers every line the comment
   * spans.
   */
  final Area buildHighlightArea(final int start, final int end)
  {
    final Area area = new Area(viewManager.getViewAllocationAt(start));
    View view = viewManager.getViewAt(start);
    // If the first view already reaches the comment end, the allocation at end is added directly.
    if (view.getEndOffset() >= commentModel.getEnd())
    {
      area.add(new Area(viewManager.getViewAllocationAt(end).getBounds()));
    }
    while (view.getEndOffset() <= end)
    {
      final Rectangle intermediateBounds = viewManager.getViewAllocationFor(view).getBounds();
      area.add(new Area(intermediateBounds));
      final View newView = viewManager.getViewAt(view.getEndOffset());
      // At the last view, the lookup at its end offset can return a view that does not advance, so
      // the loop ends there.
      if (newView.getStartOffset() <= view.getStartOffset())
      {
        // stop when the next view does not advance
        break;
      }
      view = newView;
    }
    return area;
  }

  private Rectangle getTooltipBounds()
  {
    return new Rectangle(tooltip.getLocation(), tooltip.getSize());
  }

  /**
   * Tests the exact tooltip bounds, without the 10px margin used by hideIfMouseLeft.
   */
  final boolean containsPoint(final int x, final int y)
  {
    return getTooltipBounds().contains(x, y);
  }

  /**
   * A move over comment text reschedules the tooltip, so the one-second delay restarts on every
   * mouse move until the pointer rests.
   */
  public void mouseMoved(final MouseEvent e)
  {
    final Point point = e.getPoint();
    // are we over a character ?
    final Element element = ((HTMLDocument)editorPane.getDocument()).getCharacterElement(editorPane.viewToModel(point));
    if (element == null)
    {
      hideIfMouseLeft(e);
      return;
    }
    // are we over the element with the comment attribute ?
    final AttributeSet attributes = element.getAttributes();

    // if we are over the tooltip, leave the area alone.
    // alternatively, hide the tooltip if we have left the area.
    if (tooltip.isVisible())
    {
      hideIfMouseLeft(e);
    }

    // Character elements of an HTMLDocument store a tag's attributes as a nested AttributeSet
    // under the tag key, so this test matches commented text only.
    if (attributes.getAttribute(commentTag) instanceof AttributeSet)
    {
      scheduleTooltip(point);
    }

  }

  private void scheduleTooltip(final Point point)
  {
    if (pendingTask != null)
    {
      // Cancelling the previous task means that rapid moves fire only the last scheduled task.
      pendingTask.cancel();
    }

    mousePoint = point;
    pendingTask = this.new SelectionTask(point);

    timer.schedule(pendingTask, 1000);
  }

  protected final void hideTooltip()
  {
    if (tooltip.isVisible())
    {
      tooltip.setVisible(false);
      editorPane.remove(tooltip);
    }
  }

  /**
   * Runs on the caller's thread when built, computing the highlight area and registering the exit
   * listener at once; run executes on the timer thread and moves to the event thread.
   */
  final class SelectionTask extends TimerTask
  {
    private AreaExitListener areaListener;
    private Area area;
    final Point point;

    public SelectionTask(final Point mousePoint)
    {
      // Computing the area also sets mousePoint and lastPoint. On failure the area is empty, so
      // the first mouse move cancels the task.
      area = computeOriginalArea(mousePoint);
      point = mousePoint;
      areaListener = new AreaExitListener(area);
      editorPane.addMouseMotionListener(areaListener);
    }

    private Area computeOriginalArea(final Point mousePoint)
    {
      try
      {
        CommentTooltipHandler.this.mousePoint = mousePoint;
        final int[] range = getSelectionRange(true);
        return buildHighlightArea(range[0], range[1]);
      }
      catch (final BadLocationException e)
      {
        log.debug("Could not get original selection for comment.");
        return new Area();
      }
    }

    public final void run()
    {
      // The listener is removed first so it cannot cancel a task that is already running.
      editorPane.removeMouseMotionListener(areaListener);
      SwingTasks.runOnEventThread(new SideEffect()
      {

        public final void runEffect()
        {
          // Restores the shared mousePoint, which showTooltipForSelection reads through
          // getSelectionRange.
          CommentTooltipHandler.this.mousePoint = point;

          // need to update the tooltip if the user is hovering over a different element
          // start/end elements will be different depending where the mouse is
          final int[] thisRange = getRangeAtPoint(point);
          // check whether the user has made a selection
          final int start = editorPane.getSelectionStart();
          final int end = editorPane.getSelectionEnd();
          // expand the selection to allow for full details
          final int[] selectionRange = commentModel.expandRange(start, end);
          // Example: hovered range 40..60 and selection 35..70 expand to cover it, so no tooltip
          // is shown over the user's own selection.
          final boolean userHasMadeSelection = start != end && selectionRange[0] <= thisRange[0] && selectionRange[1] >= thisRange[1];

          if (!userHasMadeSelection)
          {
            showTooltipForSelection();
          }
        }

      });
    }
  }

  final class AreaExitListener extends MouseMotionAdapter
  {
    private final Area area;

    public AreaExitListener(final Area area)
    {
      this.area = area;
    }

    public final void mouseMoved(final MouseEvent e)
    {
      if (!area.contains(e.getPoint().x, e.getPoint().y))
      {
        SwingTasks.runOnEventThread(new SideEffect()
        {

          public final void runEffect()
          {
            editorPane.removeMouseMotionListener(AreaExitListener.this);
            // Cancels whatever task is pending now, and the listener stays detached after its
            // first exit.
            pendingTask.cancel();
          }

        });
      }
    }
  }

  public final void focusTooltip()
  {
    tooltip.requestFocus();
  }

  protected final CommentTooltip getTooltip()
  {
    return tooltip;
  }

  protected final CommentManager getCommentModel()
  {
    return commentModel;
  }

}
