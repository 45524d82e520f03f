package app.editor;

/** A changeable set of HTML and CSS attributes: the tree's MapAttributeSet under this name. */
public class HtmlAttributeSet extends MapAttributeSet {
}
