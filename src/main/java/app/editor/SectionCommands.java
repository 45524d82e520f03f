package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.model.html.SectionTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * The section commands of the design view, each one undo step: create (328) a section of the
 * event's tag around the selected blocks, remove (329) the one of that tag around the caret, keeping
 * its content, and the properties (327, the id) of the innermost section around the caret.
 */
public final class SectionCommands implements EventListener {
  /**
   * raiseEvent checks a range, so the three ids must stay consecutive, 327 to 329.
   */
  public static final int PROPERTIES = 327;
  public static final int CREATE = 328;
  public static final int REMOVE = 329;

  private static final Log LOG = LogFactory.getLog(SectionCommands.class);

  private final EditorPaneHandle editor;
  private final EditorContext context;

  private SectionCommands(final EditorPaneHandle editor, final EditorContext context) {
    this.editor = editor;
    this.context = context;
  }

  public static EventListener createListener(final EditorPaneHandle editor, final EditorContext context) {
    return new SectionCommands(editor, context);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    final int id = event.getActionCommand();
    // Only the three ids, only in design view; create and remove also need a SectionTag as extra
    // object.
    if (id < PROPERTIES || id > REMOVE || editor.getEditorMode() != EditorMode.DESIGN
        || id != PROPERTIES && !(event.getExtraObject() instanceof SectionTag)) {
      return;
    }
    final EditorPane pane = editor.getTextPane();
    // Create needs no existing section. Remove looks for the innermost section of the event's tag,
    // and properties for the innermost section of any tag.
    final Element section = id == CREATE ? null
        : sectionAt(pane, id == REMOVE ? (SectionTag) event.getExtraObject() : null);
    // The id is asked for before the undo step, so a cancelled dialog leaves no step.
    final String sectionId = id == PROPERTIES && section != null ? askId(section) : null;
    // With no section around the caret, or a cancelled dialog, the event stays unhandled.
    if (id != CREATE && section == null || id == PROPERTIES && sectionId == null) {
      return;
    }
    // A failure inside is only logged; the status is still updated and the event marked handled.
    editor.runUndoable(new SideEffect() {
      @Override
      public void runEffect() {
        try {
          if (id == CREATE) {
            create(((SectionTag) event.getExtraObject()).tag, pane, editor.getDocumentModifier());
          } else if (id == REMOVE) {
            remove(section, pane.getEditorDocument(), editor.getDocumentModifier());
          } else {
            setId(section, sectionId, editor.getDocumentModifier());
          }
        } catch (final Exception e) {
          LOG.error("Unable to change the section", e);
        }
      }
    });
    editor.updateStatus();
    event.setHandled(true);
  }

  /** The innermost section of the tag (of any section tag for null) around the caret, or null. */
  static Element sectionAt(final EditorPane pane, final SectionTag tag) {
    // Walks up from the paragraph at the selection start to the root.
    for (Element e = pane.getEditorDocument().getParagraphElement(pane.getSelectionStart()); e != null;
        e = e.getParentElement()) {
      final Object name = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
      if (name instanceof HTML.Tag && (tag == null ? SectionTag.isSection((HTML.Tag) name)
          : tag.tag.toString().equalsIgnoreCase(name.toString()))) {
        return e;
      }
    }
    return null;
  }

  /** The blocks, side by side, that hold the selection: the children of the innermost element around it. */
  static List<Element> selectedRun(final EditorPane pane) {
    final EditDocument document = pane.getEditorDocument();
    final int start = pane.getSelectionStart();
    // One is taken off so that a selection ending right at a paragraph's start leaves that
    // paragraph out: 10 to 25 looks up 24. An empty selection uses start.
    final int end = Math.max(start, pane.getSelectionEnd() - 1);
    final Element last = document.getParagraphElement(end);
    Element parent = document.getParagraphElement(start).getParentElement();
    // Climbs until the parent reaches the last paragraph's end, or is the root.
    while (parent.getParentElement() != null && parent.getEndOffset() < last.getEndOffset()) {
      parent = parent.getParentElement();
    }
    final List<Element> run = new ArrayList<Element>();
    // Goes from the child holding start to the child holding end, so the run has at least one
    // block.
    for (int i = parent.getElementIndex(start); i <= parent.getElementIndex(end); i++) {
      run.add(parent.getElement(i));
    }
    return run;
  }

  private static void create(final HTML.Tag tag, final EditorPane pane, final DocumentModifier modifier) throws Exception {
    final List<Element> run = selectedRun(pane);
    final StringBuilder inner = new StringBuilder();
    for (final Element block : run) {
      inner.append(AttributeCopier.elementHtml(pane.getEditorDocument(), block));
    }
    // Before the run: put in at the end of the parent, it would leave an empty paragraph there.
    final Element first = run.get(0);
    insertBlock(modifier, first.getParentElement(), first.getStartOffset(), tag, null, inner.toString());
    for (final Element block : run) {
      // The originals go only after the section holding their copies is in.
      modifier.remove(block);
    }
  }

  /**
   * Puts the section's blocks in before it, one by one, then takes it out (put in at the end of
   * the body, they would go into the section).
   */
  private static void remove(final Element section, final EditDocument document, final DocumentModifier modifier)
      throws Exception {
    final Element parent = section.getParentElement();
    // Moves past each block put in, so the children keep their order.
    int at = section.getStartOffset();
    for (int i = 0; i < section.getElementCount(); i++) {
      final Element child = section.getElement(i);
      final Object name = child.getAttributes().getAttribute(AttributeSet.NameAttribute);
      if (name == HTML.Tag.IMPLIED) {
        // Text loose in the section becomes a paragraph of its own.
        at = insertBlock(modifier, parent, at, HTML.Tag.P, null, AttributeCopier.innerHtml(document, child));
      } else if (name instanceof HTML.Tag && HTML.getTag(name.toString()) == null) {
        at = insertBlock(modifier, parent, at, (HTML.Tag) name, child.getAttributes(),
            AttributeCopier.innerHtml(document, child));
      } else {
        modifier.insertHtml(at, AttributeCopier.elementHtml(document, child), null, parent);
        // Moves to the end of the block now at that offset.
        at = parent.getElement(parent.getElementIndex(at)).getEndOffset();
      }
    }
    // Taken out last, after all its content is in front of it.
    modifier.remove(section);
  }

  /**
   * Puts a block of the tag around the inner markup in at the offset among the parent's children
   * and gives its end. The parser takes a tag it does not know only inside the body, not at the
   * start of the markup: such a block goes in as a div, which then takes the tag and attributes.
   */
  private static int insertBlock(final DocumentModifier modifier, final Element parent, final int at,
      final HTML.Tag tag, final AttributeSet attributes, final String inner) throws Exception {
    final boolean known = HTML.getTag(tag.toString()) != null;
    final String name = known ? tag.toString() : HTML.Tag.DIV.toString();
    modifier.insertHtml(at, "<" + name + ">" + inner + "</" + name + ">", known ? tag : HTML.Tag.DIV, parent);
    // The new block is the parent's child at the offset.
    final Element block = parent.getElement(parent.getElementIndex(at));
    if (!known) {
      // Starts from the given attributes, then the name is replaced with the element's own tag.
      final MutableAttributeSet renamed = new HtmlAttributeSet();
      if (attributes != null) {
        renamed.addAttributes(attributes);
      }
      final HTML.Tag own = TagConstants.forName(tag.toString());
      renamed.addAttribute(AttributeSet.NameAttribute, own != null ? own : CustomHtmlTag.tagFor(tag.toString()));
      // Nothing is removed; the attributes are only added or replaced.
      modifier.setElementAttributes(block, renamed, Collections.emptyList());
    }
    // Returning the end lets the next block go in after this one.
    return block.getEndOffset();
  }

  /** The id typed in the section properties, starting from the section's; null when cancelled. */
  private String askId(final Element section) {
    final Object current = section.getAttributes().getAttribute(HTML.Attribute.ID);
    // Shows the current id, or an empty field when there is none.
    final Object typed = JOptionPane.showInputDialog(editor.getPane(), Messages.getMessage(1547),
        Messages.getMessage(1546), JOptionPane.PLAIN_MESSAGE, null, null, current == null ? "" : current.toString());
    // Trimmed, so an id of only blanks becomes empty, which takes the id off.
    return typed == null ? null : typed.toString().trim();
  }

  private static void setId(final Element section, final String id, final DocumentModifier modifier) {
    final MutableAttributeSet attributes = new HtmlAttributeSet();
    // An empty id removes the attribute; any other id replaces it and removes nothing.
    if (!id.isEmpty()) {
      attributes.addAttribute(HTML.Attribute.ID, id);
    }
    modifier.setElementAttributes(section, attributes, id.isEmpty()
        ? Collections.singletonList(HTML.Attribute.ID) : Collections.emptyList());
  }
}
