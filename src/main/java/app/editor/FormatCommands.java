/*
 * Turns text events into formatting edits of the design view. raiseEvent returns at once outside
 * design mode, then picks the edit by the event's action number. It runs that edit through the
 * editor's undoable wrapper and marks the event handled. Inline toggles and colours go through
 * format, which applies a style action; style and alignment work on paragraphs found by walking
 * the selection. Numbers it does not know are left unhandled.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.mode.EditorMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JColorChooser;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * The text formatting commands of the design view, each one undo step: bold (40), italic (39),
 * underline (38), superscript (37), subscript (36) and strikethrough (35) of the selection or of
 * the text typed next; text (70) and highlight (110) colour, where no colour opens the chooser;
 * the paragraph style (76) and the alignment (370) of the selected paragraphs.
 */
public final class FormatCommands implements EventListener {
  public static final int BOLD = 40;
  public static final int ITALIC = 39;
  public static final int UNDERLINE = 38;
  public static final int SUPERSCRIPT = 37;
  public static final int SUBSCRIPT = 36;
  public static final int STRIKE = 35;
  public static final int TEXT_COLOR = 70;
  public static final int HIGHLIGHT_COLOR = 110;
  public static final int STYLE = 76;

  private static final Log LOG = LogFactory.getLog(FormatCommands.class);

  private final EditorPaneHandle editor;
  private final EditorContext context;

  private FormatCommands(final EditorPaneHandle editor, final EditorContext context) {
    this.editor = editor;
    this.context = context;
  }

  public static EventListener createListener(final EditorPaneHandle editor, final EditorContext context) {
    return new FormatCommands(editor, context);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    // Any other mode leaves the event unhandled.
    if (editor.getEditorMode() != EditorMode.DESIGN) {
      return;
    }
    final EditorPane pane = editor.getTextPane();
    final DocumentModifier modifier = editor.getDocumentModifier();
    final LorvoriaEditorKit kit = (LorvoriaEditorKit) pane.getEditorKit();
    final int id = event.getActionCommand();
    if (id == BOLD || id == ITALIC) {
      editor.runUndoable(id == BOLD ? CssToggle.boldAction(modifier, pane, kit, true)
          : CssToggle.italicAction(modifier, pane, kit, true));
    } else if (id >= STRIKE && id <= UNDERLINE) {
      final HTML.Tag tag = id == UNDERLINE ? HTML.Tag.U : id == SUPERSCRIPT ? HTML.Tag.SUP
          : id == SUBSCRIPT ? HTML.Tag.SUB : HTML.Tag.STRIKE;
      format(new TagToggle(tag), pane, modifier, kit);
    } else if (id == TEXT_COLOR || id == HIGHLIGHT_COLOR) {
      // A colour carried by the event is used as given. Without one the chooser opens, and a
      // cancel gives null, so nothing changes, though the event is still marked handled.
      final String color = event.getExtraString() != null ? event.getExtraString() : chooseColor(pane, id);
      if (color != null) {
        format(id == TEXT_COLOR ? new ColorAction(color, false) : new BackgroundColorFormat(color), pane, modifier, kit);
      }
    } else if (id == 74 || id == 75) {
      // Font size (74) and face (75); the event is not marked handled.
      format(id == 74 ? new FontSizeFormat(event) : new FontFaceFormat(event.getExtraString()), pane, modifier, kit);
      return;
    } else if (id == STYLE) {
      // The style comes either as an action that holds it under "value" or as the value itself.
      final Object style = event.getExtraObject() instanceof Action ? ((Action) event.getExtraObject()).getValue("value")
          : event.getExtraObject();
      // A missing or empty style applies nothing but still marks the event handled.
      if (style != null && !style.toString().isEmpty()) {
        editor.runUndoable(new SideEffect() {
          @Override
          public void runEffect() {
            applyStyle(style.toString(), pane, modifier);
          }
        });
        editor.updateStatus();
      }
    } else if (id == AlignmentActions.ALIGN && event.getExtraString() != null) {
      editor.runUndoable(new SideEffect() {
        @Override
        public void runEffect() {
          align(event.getExtraString(), pane, modifier);
        }
      });
      editor.updateStatus();
    } else {
      return;
    }
    event.setHandled(true);
  }

  private void format(final StyleAction action, final EditorPane pane, final DocumentModifier modifier,
      final LorvoriaEditorKit kit) {
    // One undoable step per call; applyFormat gets the modifier, the pane and the kit's
    // afterFormat.
    editor.runUndoable(new SideEffect() {
      @Override
      public void runEffect() {
        action.applyFormat(modifier, pane, kit.afterFormat());
      }
    });
  }

  /** The colour picked in the chooser, starting from the one at the caret; null when cancelled. */
  private String chooseColor(final EditorPane pane, final int id) {
    final JColorChooser chooser = ColorChooserFactory.colorChooser.get();
    ComponentUtils.showDialog(chooser, id == TEXT_COLOR ? ColorAction.currentColor(pane)
        : BackgroundColorFormat.getBackgroundHex(pane), pane.getEditorDocument().getStyleSheet());
    // A one-slot array lets the OK listener pass the colour out of the lambda; the cancel listener
    // is null, so a cancel leaves the slot null.
    final String[] chosen = new String[1];
    // The dialog is modal, so setVisible returns only after it closes, and the slot is read after
    // that.
    JColorChooser.createDialog(editor.getPane(), Messages.getMessage(id == TEXT_COLOR ? 1621 : 345), true, chooser,
        e -> chosen[0] = ColorFormat.format(chooser.getColor()), null).setVisible(true);
    return chosen[0];
  }

  /** The blocks of the selected paragraphs: an implied paragraph stands for the block around it, but the body. */
  static List<Element> selectedBlocks(final EditorPane pane) {
    final EditDocument document = pane.getEditorDocument();
    final List<Element> blocks = new ArrayList<Element>();
    int offset = pane.getSelectionStart();
    // A do-while, so a bare caret still yields its one paragraph. With selection 5..25 and
    // paragraphs 0-10, 10-20 and 20-30, the offset goes 5, 10, 20, and then 30 ends the loop,
    // giving three paragraphs.
    do {
      final Element paragraph = document.getParagraphElement(offset);
      Element block = paragraph;
      if (tagOf(block) == HTML.Tag.IMPLIED && tagOf(block.getParentElement()) != HTML.Tag.BODY) {
        block = block.getParentElement();
      }
      // Several implied paragraphs in one block, such as the lines of a list item, map to the same
      // parent, which is kept once.
      if (!blocks.contains(block)) {
        blocks.add(block);
      }
      offset = paragraph.getEndOffset();
    } while (offset < pane.getSelectionEnd());
    return blocks;
  }

  private static Object tagOf(final Element element) {
    return element.getAttributes().getAttribute(AttributeSet.NameAttribute);
  }

  /** Sets text-align on each selected block, in place of an align attribute. */
  private static void align(final String alignment, final EditorPane pane, final DocumentModifier modifier) {
    for (final Element block : selectedBlocks(pane)) {
      final MutableAttributeSet css = new HtmlAttributeSet();
      pane.getEditorDocument().getStyleSheet().addCSSAttribute(css, CSS.Attribute.TEXT_ALIGN, alignment);
      // ALIGN is named beside TEXT_ALIGN so that an old align attribute goes as the CSS one is
      // set.
      modifier.setElementAttributes(block, css, Arrays.asList(CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN));
    }
  }

  /**
   * A style "tag", "tag.class" or ".class": a block tag renames each selected paragraph (".class"
   * keeps its tag) and sets or drops its class; an inline tag wraps the selection with the class.
   */
  private static void applyStyle(final String style, final EditorPane pane, final DocumentModifier modifier) {
    final int dot = style.indexOf('.');
    final String name = (dot < 0 ? style : style.substring(0, dot)).trim().toLowerCase();
    // "p.note" gives name "p" and class "note"; ".note" gives an empty name and no tag; a trailing
    // dot, as in "span.", gives no class.
    final String className = dot < 0 || dot == style.length() - 1 ? null : style.substring(dot + 1);
    // An unknown name gives a null tag, so its paragraphs keep their tag and only the class
    // changes.
    final HTML.Tag tag = name.isEmpty() ? null : HTML.getTag(name);
    // Swing's ADDRESS says neither, yet it is a block.
    if (tag != null && !tag.isBlock() && !tag.breaksFlow() && tag != HTML.Tag.ADDRESS) {
      final MutableAttributeSet inline = new HtmlAttributeSet();
      final MutableAttributeSet tagAttributes = new HtmlAttributeSet();
      if (className != null) {
        tagAttributes.addAttribute(HTML.Attribute.CLASS, className);
      }
      // The tag maps to its own attribute set, which carries the class, and this wraps the
      // selection from start to end.
      inline.addAttribute(tag, tagAttributes);
      try {
        modifier.adjustCharacterAttributes(pane.getSelectionStart(), pane.getSelectionEnd(), inline,
            Collections.singletonList(tag));
      } catch (final BadLocationException e) {
        // A bad offset is logged, and the event is still marked handled.
        LOG.error("Unable to apply the style " + style, e);
      }
      return;
    }
    final EditDocument document = pane.getEditorDocument();
    final List<Element> paragraphs = new ArrayList<Element>();
    int offset = pane.getSelectionStart();
    // Unlike selectedBlocks, this walk renames implied paragraphs themselves rather than their
    // parent block.
    do {
      final Element paragraph = document.getParagraphElement(offset);
      paragraphs.add(paragraph);
      offset = paragraph.getEndOffset();
    } while (offset < pane.getSelectionEnd());
    for (final Element paragraph : paragraphs) {
      final MutableAttributeSet attributes = new HtmlAttributeSet();
      // A known block tag renames the paragraph; a ".class" style turns an implied paragraph into
      // P so the class has an element to sit on.
      if (tag != null || name.isEmpty() && tagOf(paragraph) == HTML.Tag.IMPLIED) {
        attributes.addAttribute(AttributeSet.NameAttribute, tag != null ? tag : HTML.Tag.P);
      }
      if (className != null) {
        attributes.addAttribute(HTML.Attribute.CLASS, className);
      }
      // With no class, CLASS is listed for removal, so "h2" drops an old class; with a class, the
      // new one is set in its place.
      modifier.setElementAttributes(paragraph, attributes, className == null
          ? Collections.singletonList(HTML.Attribute.CLASS) : Collections.emptyList());
    }
  }
}
