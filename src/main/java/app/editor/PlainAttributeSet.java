package app.editor;

/**
 * A plain attribute set whose type is kept when a blank set of the same kind
 * is created through AttributeSetFactory.createLike.
 */
public final class PlainAttributeSet extends MapAttributeSet { }
