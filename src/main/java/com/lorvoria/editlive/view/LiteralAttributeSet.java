package com.lorvoria.editlive.view;

import javax.swing.text.html.CSS;

/** The resolved CSS values of a view, as plain strings. */
public interface LiteralAttributeSet {
    /** The value as written in CSS, or null when the view has none. */
    String getAttribute(CSS.Attribute attribute);
}
