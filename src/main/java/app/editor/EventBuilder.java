package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

import java.util.List;

/** Builds the values of the events that go to the host page. */
public final class EventBuilder {
  private EventBuilder() {
  }

  /** The background snapshot reply: its fields joined by '|', as the request that asked for it. */
  public static String build(final String editorId, final String backgroundColor, final String png,
      final int width, final int height, final String extra) {
    // Null values print as "null" and numbers print in decimal. Id "e1" with width 200 and height
    // 100 gives "e1|...|...|200|100|...".
    return editorId + '|' + backgroundColor + '|' + png + '|' + width + '|' + height + '|' + extra;
  }

  /** A call of the named page function with the given arguments. */
  public static JSFunctionCall functionCall(final String name, final List<String> args) {
    return new JSFunctionCall(name, args);
  }
}
