package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.common.TextEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/**
 * Enabled while the caret is inside an element with the given tag: it follows the element at the
 * caret (event 207) and the tag-active reports of custom tags (114 active, 113 not).
 */
public final class EnableInTagFilter extends GenericEnabledFilter {
  private final String tag;

  public EnableInTagFilter(final String tag) {
    // Two-id form: 114 turns it on, 113 off; it starts disabled.
    super(114, 113, false);
    this.tag = tag;
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    final int id = event.getActionCommand();
    // The caret event sets the state directly; the walk up the parents means an element of the tag
    // at any depth counts.
    if (id == 207 && event.getExtraObject() instanceof Element) {
      setEnabled(isInside((Element) event.getExtraObject()));
    } else if ((id == 114 || id == 113) && tag.equalsIgnoreCase(event.getExtraString())) {
      // Only reports for this tag, compared without case, reach the two-id handling.
      super.raiseEvent(event);
    }
  }

  private boolean isInside(final Element element) {
    for (Element e = element; e != null; e = e.getParentElement()) {
      final Object name = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
      if (name != null && tag.equalsIgnoreCase(name.toString())) {
        return true;
      }
    }
    return false;
  }
}
