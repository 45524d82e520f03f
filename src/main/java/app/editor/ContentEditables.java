/*
 * Decides whether a document offset may be edited by looking for a contenteditable attribute. It
 * checks the character element at the offset and its HTML tag attribute sets first, then the
 * preceding character, and last the enclosing paragraph. Only an explicit "false" value turns
 * editing off, and any exception during the lookup makes the answer false.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.java2.editor.EditDocument;

/**
 * Utility functions for dealing with contenteditable HTML attributes
 */
public class ContentEditables {
  private static Log log = LogFactory.getLog(ContentEditables.class);

  private ContentEditables() {
  }

  /**
   * The comparison ignores case, so "FALSE" also disables editing. A null value counts as
   * editable, while a non-String value throws a ClassCastException that isEditable turns into
   * false.
   */
  private static boolean isEditableAttribute(final AttributeSet editableAttr) {
    return !"false".equalsIgnoreCase((String) editableAttr.getAttribute("contenteditable"));
  }

  public static Optional<Object> getEditableAttribute(final AttributeSet attributes) {
    return Optional.ofNullable(attributes.getAttribute("contenteditable"));
  }

  /**
   * Looks only at HTML.Tag keys, whose values hold that tag's own attribute set. The first tag
   * that defines contenteditable wins, checked on this element and then on the same tag of the
   * character before the offset. Returns null when no tag defines it.
   */
  private static AttributeSet findEditableAttribute(final EditDocument doc, final int offset, final AttributeSet elementAttributes) {
    AttributeSet editableAttr = null;
    final Enumeration keys = elementAttributes.getAttributeNames();
    while (keys.hasMoreElements()) {
      final Object key = keys.nextElement();
      if (key instanceof HTML.Tag) {
        AttributeSet a = (AttributeSet) elementAttributes.getAttribute(key);
        if (a.isDefined("contenteditable")) {
          editableAttr = a;
          break;
        } else if (offset - 1 >= 0) {
          a = (AttributeSet) doc.getCharacterElement(offset - 1).getAttributes().getAttribute(key);
          if (a != null && a.isDefined("contenteditable")) {
            editableAttr = a;
            break;
          }
        }
      }
    }
    return editableAttr;
  }

  public static boolean isEditable(final EditDocument doc, final int offset) {
    try {
      AttributeSet elementAttributes = doc.getCharacterElement(offset).getAttributes();
      AttributeSet editableAttr = elementAttributes.isDefined("contenteditable")
        ? elementAttributes
        : findEditableAttribute(doc, offset, elementAttributes);
      if (editableAttr == null) {
        // At offset 0 there is no preceding character, so the search goes straight to the
        // paragraph element.
        if (offset > 0) {
          elementAttributes = doc.getCharacterElement(offset - 1).getAttributes();
          editableAttr = findEditableAttribute(doc, offset - 1, elementAttributes);
          if (editableAttr != null) {
            return isEditableAttribute(editableAttr);
          }
        }
        return getEditableAttribute(doc.getParagraphElement(offset).getAttributes()).allMatch(Fallback.INSTANCE);
      }
      return isEditableAttribute(editableAttr);
    }
    catch (Exception ex) {
      log.debug("Couldn't check for contenteditable.", ex);
    }
    return false;
  }
}
