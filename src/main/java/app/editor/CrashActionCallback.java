/*
 * Turns a crash-action text into a JsCallKey bound to the JavaScript function call captured at
 * construction.
 */
package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

final class CrashActionCallback implements Function<String, JsCallKey> {
  private JSFunctionCall call;

  CrashActionCallback(final JSFunctionCall call) {
    this.call = call;
  }

  public final JsCallKey apply(final String o) {
    return JsCallKey.of((String) o, call);
  }
}
