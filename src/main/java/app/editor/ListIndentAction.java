package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.lists.ListHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Static helper only. The private constructor prevents instances.
 */
public class ListIndentAction
{
    private ListIndentAction()
    {
    }

    /**
     * This method is to be called in order to handle indentation and outdentation (either for lists or normal block elements)
     *
     * @param event    The event whose command tells whether to indent or outdent
     * @param model    The model that needs changing
     * @param editPane The edit pane that's in use (current state required - is it a list or plain paragraph?)
     */
    public static void indentSelection(final TextEvent event, final DocumentModifier model, final EditorPane editPane)
    {
        final EditDocument doc = (EditDocument) editPane.getDocument();

        final int selectionStart = editPane.getSelectionStart();
        final int selectionEnd = editPane.getSelectionEnd();
        final Element p = doc.getParagraphElement(selectionStart);
        final CaretExtended cpce = (CaretExtended) editPane.getCaret();

        // A bare caret acts on its paragraph or on the list items there.
        if (selectionStart == selectionEnd) {
            if (ListHelper.getListTypeAtCaret(editPane).isNone()) {
                // Command 72 indents. Any other command outdents.
                indentParagraph(model, editPane, p, event.getActionCommand() == 72);
            } else {
                log.debug("Use list actions.");
                if (event.getActionCommand() == 72) {
                    ListHelper.indentListItems(editPane);
                } else {
                    ListHelper.outdentListItems(editPane);
                }
            }
        }
        // There is a selection, not just a caret position
        else {
            // The list type at the caret decides for the whole selection. When the caret is in a
            // list, every selected block goes to the list actions.
            if (ListHelper.getListTypeAtCaret(editPane).isNone()) {
                final Collection elements = cpce.getSelectedElements();
                final Set nonListElements = new HashSet();
                final Set listElements = new HashSet();
              /* First we separate the selected elements into plain text elements and list elements */
                for (final Iterator iter = elements.iterator(); iter.hasNext(); ) {
                    // Content and then implied parents are stepped over, so the sets hold blocks.
                    // The sets drop duplicates when several runs share a block.
                    Element current = (Element) iter.next();
                    if (current.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.CONTENT) {
                        current = current.getParentElement();
                    }

                    if (current.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) {
                        current = current.getParentElement();
                    }

                    if (ListHelper.isListElement(current)) {
                        listElements.add(current);
                    } else {
                        nonListElements.add(current);
                    }
                }

                // Plain blocks are changed before list elements. Within each set the order is
                // unspecified.
                for (final Iterator iter = nonListElements.iterator(); iter.hasNext(); ) {
                    final Element element = (Element) iter.next();
                    indentParagraph(model, editPane, element, event.getActionCommand() == 72);
                }

                for (final Iterator iter = listElements.iterator(); iter.hasNext(); ) {
                    final Element element = (Element) iter.next();
                    ListHelper.indentListElement(model, element, event.getActionCommand() == 72);
                }
            } else {
                log.debug("Use list actions.");
                if (event.getActionCommand() == 72) {
                    ListHelper.indentListItems(editPane);
                } else {
                    ListHelper.outdentListItems(editPane);
                }
            }
        }


        // Focus returns to the pane on every path.
        editPane.requestFocus();
    }

    /**
     * @param model To modify the document safely we need the model
     * @param pane The edit pane that holds the element
     * @param elemToIndentFrom The element to indent
     * @param increase True if we want to increase space, false if we want to decrease space
     */
    private static void indentParagraph(final DocumentModifier model, final EditorPane pane, final Element elemToIndentFrom, final boolean increase)
    {
        final CSS.Attribute marginToEdit;
        // Right-to-left blocks indent from the right margin.
        if (CaretPlacement.isRightToLeft(elemToIndentFrom)) {
            marginToEdit = CSS.Attribute.MARGIN_RIGHT;
        } else {
            marginToEdit = CSS.Attribute.MARGIN_LEFT;
        }

        final EditDocument bDoc = (EditDocument) pane.getDocument();

        // Each step adds or removes 20px.
        final int toAdd = increase ? 20 : -20;

        Element p = elemToIndentFrom;
        Object elementType = p.getAttributes().getAttribute(AttributeSet.NameAttribute);

        pane.moveCaretToBody();
        // The margin goes on the parent of an implied paragraph, not on the implied element.
        if (elementType == HTML.Tag.IMPLIED) {
            p = p.getParentElement();
            elementType = p.getAttributes().getAttribute(AttributeSet.NameAttribute);
        }
        // The body is never indented.
        if (elementType == HTML.Tag.BODY) {
            /* Do nothing */

            /* This inner element check indents table cells */
        } else if (increase && ElementUtils.isCellTag(elementType)) {
            // Only indenting wraps cell contents, in a p with a 20px margin. Outdenting a cell
            // adjusts its own margin below. A failure is logged and not rethrown.
            try {
                final EditDocument doc = (EditDocument) p.getDocument();
                final String cellInner = AttributeCopier.innerHtml(doc, p);
                doc.setInnerHTML(p, "<p style='" + marginToEdit + ": 20.0px; '>" + cellInner + "</p>");
            } catch (final Exception e) {
                log.error("Failed to indent table cell.", e);

            }

        } else {
            final EditorStyleSheet sSheet = (EditorStyleSheet) bDoc.getStyleSheet();
            final AttributeSet origAttrs = p.getAttributes();
            HtmlAttributeSet cssAttrs;

            // The element's own attributes are checked first, then the style sheet rules.
            Object currentPaddingOrNull = sSheet.translateHTMLToCSS(origAttrs).getAttribute(marginToEdit);

            if (currentPaddingOrNull == null) {
                /* We might not have found the attr, now we check the element rules */
                final AttributeSet elementRules = sSheet.getElementRules(p);

                if (elementRules != null) {
                    currentPaddingOrNull = elementRules.getAttribute(marginToEdit);
                }

            }

            cssAttrs = new HtmlAttributeSet();

            final List attributesToRemove = new ArrayList();
            // The margin is always removed first. An empty new set therefore clears the margin.
            attributesToRemove.add(marginToEdit);

            /* If we didn't find the margin, add it */
            if (currentPaddingOrNull == null) {
                // Outdenting a block with no margin adds nothing.
                if (increase) {
                    sSheet.addCSSAttribute(cssAttrs, marginToEdit, toAdd + ".0px");
                }
            }
            /* Otherwise adjust the existing margin, never going below zero */
            else {
                String currentPadding = currentPaddingOrNull.toString();
                String toParse = currentPadding.trim();

                // Only a "px" suffix is stripped before the number is read.
                toParse = LengthUnits.stripSuffix(toParse, "px");

                final float currentPaddingFloat = new NumberSum(false, 0.0F, null)
                    .plus((Object) toParse)
                    .plus(Integer.valueOf(toAdd))
                    .floatValue();

                // 30px outdented gives 10px. 10px outdented gives -10, clamped to 0, so the margin
                // is dropped rather than written as 0.
                final float newPad = Math.max(0, currentPaddingFloat);

                if (newPad != 0) {
                    sSheet.addCSSAttribute(cssAttrs, marginToEdit, newPad + "px");
                }
            }

            // The removal and the new margin are applied together through the model.
            model.setElementAttributes(p, cssAttrs, attributesToRemove);
        }
    }


    private static final Log log = LogFactory.getLog( ListIndentAction.class );
}
