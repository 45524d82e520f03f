package app.editor;

/** The words of a text that spell checking looks at, in order. */
public interface SpellCheckParser extends Iterable<String> {
}
