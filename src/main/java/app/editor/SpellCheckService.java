package app.editor;

/** A spell checker working on the design pane. */
public interface SpellCheckService {

  /** Starts checking the text of the pane. */
  void install(EditorPane pane);

  /** Holds checking as you type off while text that is not typed goes in. */
  SpellCheckSuspender getSuspender();
}
