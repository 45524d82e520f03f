package com.lorvoria.editlive.plugins.commenting;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

/**
 * The comments of the document: text runs carrying the comment tag, whose data attribute holds
 * the comments as JSON. Commented text is highlighted in its first author's colour; the comment
 * the tooltip shows is highlighted more strongly.
 */
public final class CommentManager {
  private static final Log log = LogFactory.getLog(CommentManager.class);
  /**
   * Authors take these colours in turn. The seventh author reuses the first colour.
   */
  private static final Color[] COLORS = {
    new Color(0xf0b400), new Color(0x3c8dde), new Color(0x4caf50), new Color(0xe0533d), new Color(0x9c5fc9), new Color(0x1fa5a5)
  };

  private final HTML.Tag commentTag;
  private final ELJBean bean;
  private final LorvoriaEditorPane pane;
  /**
   * Maps each author to a colour in the order authors are first met. It is never cleared, so an
   * author keeps one colour for this manager's lifetime.
   */
  private final Map<String, Color> colors = new HashMap<String, Color>();
  /**
   * Holds the handles of the run highlights now shown, so the next update can remove them first.
   */
  private final List<Object> highlights = new ArrayList<Object>();
  private Object activeHighlight;
  /**
   * start and end hold the range the tooltip shows, -1 when none.
   */
  private int start = -1;
  private int end = -1;

  public CommentManager(final HTML.Tag commentTag, final CommentSerializer serializer, final ELJBean bean,
      final LorvoriaEditorPane pane) {
    this.commentTag = commentTag;
    this.bean = bean;
    this.pane = pane;
  }

  /** The tags a comment's selection is matched by (TagSelection keys): the comment tag itself. */
  public static List<HTML.Tag> createTagList() {
    return Collections.<HTML.Tag>singletonList(app.editor.CustomHtmlTag.tagFor("e-comment"));
  }

  /** The comments the element carries. */
  public List<CommentEntry> findComments(final Element element) {
    final Object data = element == null ? null : dataOf(element);
    return data == null ? new ArrayList<CommentEntry>() : CommentSerializer.parseComments(data.toString());
  }

  /** The comments of the commented runs between the offsets, each once, in document order. */
  public List<CommentEntry> findComments(final int from, final int to) {
    // Keeps first-seen order and drops comments repeated across neighbouring runs, since entries
    // compare by author, time and text.
    final Set<CommentEntry> found = new LinkedHashSet<CommentEntry>();
    // An empty range is widened to one character so the run at the caret is still read.
    for (final Element run : runs(from, Math.max(to, from + 1))) {
      found.addAll(findComments(run));
    }
    // Returns a new list, so addComment can append the new comment to it.
    return new ArrayList<CommentEntry>(found);
  }

  /** Every comment of the document. */
  public List<CommentEntry> getComments() {
    return findComments(0, document().getLength());
  }

  /** The colour of the author's comments: one of a palette, in the order authors are met. */
  public synchronized Color highlightFor(final String author) {
    Color color = colors.get(author);
    if (color == null) {
      // The index is the number of authors already coloured. For example, the 8th author (size 7)
      // gets 7 % 6 = 1, the second colour.
      color = COLORS[colors.size() % COLORS.length];
      colors.put(author, color);
    }
    return color;
  }

  /** Highlights the commented runs whose comments are among the given ones. */
  public void updateHighlights(final List<CommentEntry> comments) {
    final Highlighter highlighter = pane.getHighlighter();
    for (final Object highlight : highlights) {
      highlighter.removeHighlight(highlight);
    }
    highlights.clear();
    for (final Element run : runs(0, document().getLength())) {
      final List<CommentEntry> entries = findComments(run);
      // A run is highlighted if it shares any comment with the list. An empty list highlights
      // nothing.
      if (!entries.isEmpty() && !Collections.disjoint(entries, comments)) {
        // The colour comes from the author of the run's first comment.
        final Color color = highlightFor(entries.get(0).getAuthor());
        try {
          // Alpha 70 of 255 keeps the text readable. The shown range uses 150 so it stands out
          // above this.
          highlights.add(highlighter.addHighlight(run.getStartOffset(), run.getEndOffset(),
              new DefaultHighlighter.DefaultHighlightPainter(translucent(color, 70))));
        } catch (final BadLocationException e) {
          log.debug("Unable to highlight a comment", e);
        }
      }
    }
    pane.repaint();
  }

  /** Where the comment the tooltip shows starts; -1 when none is shown. */
  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  /** Marks the range as the comment shown (a stronger highlight); an empty range clears it. */
  public void highlightRange(final int from, final int to) {
    final Highlighter highlighter = pane.getHighlighter();
    if (activeHighlight != null) {
      highlighter.removeHighlight(activeHighlight);
      activeHighlight = null;
    }
    // Stored even for an empty range, so clearing with (-1, -1) makes getStart and getEnd report
    // -1.
    start = from;
    end = to;
    if (from < to) {
      final List<CommentEntry> entries = findComments(from, to);
      // A range with no comment yet gets the first palette colour.
      final Color color = entries.isEmpty() ? COLORS[0] : highlightFor(entries.get(0).getAuthor());
      try {
        activeHighlight = highlighter.addHighlight(from, to, new DefaultHighlighter.DefaultHighlightPainter(translucent(color, 150)));
      } catch (final BadLocationException e) {
        log.debug("Unable to highlight the comment range", e);
      }
    }
  }

  /** The range widened to the whole of the comments at its ends; unchanged where there is none. */
  public int[] expandRange(final int from, final int to) {
    int first = from;
    int last = to;
    final Element atStart = document().getCharacterElement(from);
    final Object startData = dataOf(atStart);
    if (startData != null) {
      Element run = atStart;
      // Walk left while the previous character carries equal comment data, that is, one comment
      // list split over several runs.
      while (run.getStartOffset() > 0 && startData.equals(dataOf(document().getCharacterElement(run.getStartOffset() - 1)))) {
        run = document().getCharacterElement(run.getStartOffset() - 1);
      }
      first = Math.min(first, run.getStartOffset());
    }
    // For a non-empty range the last selected character is to - 1. For a caret it is the character
    // after it.
    final Element atEnd = document().getCharacterElement(to > from ? to - 1 : to);
    final Object endData = dataOf(atEnd);
    if (endData != null) {
      Element run = atEnd;
      // Walk right in the same way, up to the document length.
      while (run.getEndOffset() < document().getLength() && endData.equals(dataOf(document().getCharacterElement(run.getEndOffset())))) {
        run = document().getCharacterElement(run.getEndOffset());
      }
      last = Math.max(last, run.getEndOffset());
    }
    return new int[] {first, last};
  }

  /**
   * Adds a comment by the user, at the time, to the range: the range then holds the comments it
   * had and the new one, whose text the user writes in the comment tooltip.
   */
  public void addComment(final int from, final int to) {
    if (from >= to) {
      return;
    }
    final List<CommentEntry> entries = findComments(from, to);
    // The new comment goes after the existing ones, with empty text, under the bean user's name.
    entries.add(new CommentEntry(new CommentBeanAdapter(bean).getList().get(0), new Date(), ""));
    // The whole range gets every comment it already had, so comments from different runs are
    // merged into one list.
    replaceComments(from, to, entries);
    highlightRange(from, to);
  }

  /** Gives the range these comments; none takes the comment off it. */
  public void replaceComments(final int from, final int to, final List<CommentEntry> entries) {
    final SimpleAttributeSet attributes = new SimpleAttributeSet();
    // With an empty list no attribute is set, so the range is left without a comment tag.
    if (!entries.isEmpty()) {
      attributes.addAttribute(commentTag, CommentSerializer.toDataAttributes(entries));
    }
    change(from, to, attributes);
    // Highlights are rebuilt over every comment after each change.
    updateHighlights(getComments());
  }

  /** Takes every comment out of the document. */
  public void removeAll() {
    // Ranges are collected first, so runs are not changed while they are being walked.
    final List<int[]> ranges = new ArrayList<int[]>();
    for (final Element run : runs(0, document().getLength())) {
      if (dataOf(run) != null) {
        ranges.add(new int[] {run.getStartOffset(), run.getEndOffset()});
      }
    }
    for (final int[] range : ranges) {
      change(range[0], range[1], new SimpleAttributeSet());
    }
    // Clears the shown range first, which resets start and end to -1.
    highlightRange(-1, -1);
    updateHighlights(Collections.<CommentEntry>emptyList());
  }

  /** Sets the comment tag of the range to the given one (or none), as one change that is not tracked. */
  private void change(final int from, final int to, final AttributeSet attributes) {
    final DocumentModifier modifier = bean.getDocumentModifier();
    // Tracking is paused so comment edits do not appear as tracked changes. The finally block
    // resumes it even when the change fails.
    modifier.pauseTracking();
    try {
      modifier.adjustCharacterAttributes(from, to, attributes, Collections.singletonList(commentTag));
    } catch (final BadLocationException e) {
      log.error("Unable to change the comments of " + from + "-" + to, e);
    } finally {
      modifier.resumeTracking();
    }
  }

  /** The comments' JSON that the run's comment tag holds, or null. */
  private Object dataOf(final Element run) {
    final Object tag = run.getAttributes().getAttribute(commentTag);
    // The tag's value is itself an attribute set, whose DATA attribute holds the JSON.
    return tag instanceof AttributeSet ? ((AttributeSet) tag).getAttribute(HTML.Attribute.DATA) : null;
  }

  /** The text runs (leaf elements) that meet the range. */
  private List<Element> runs(final int from, final int to) {
    final List<Element> runs = new ArrayList<Element>();
    // The range is clamped to the document.
    int offset = Math.max(from, 0);
    final int limit = Math.min(to, document().getLength());
    while (offset < limit) {
      final Element run = document().getCharacterElement(offset);
      runs.add(run);
      // Always advances by at least one, so an element with no length cannot loop forever.
      offset = Math.max(run.getEndOffset(), offset + 1);
    }
    return runs;
  }

  private StyledDocument document() {
    return pane.getStyledDocument();
  }

  private static Color translucent(final Color color, final int alpha) {
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
  }
}
