package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.mode.EditorMode;

import java.util.Collections;

/** The readings of EditorSettingsReader: raw parameter and config values to what the editor uses. */
public final class EditorSettings {

  /** "code" (in any case) starts in the code view; anything else in the design view. */
  public static final Function<String, EditorMode> editorMode = new Function<String, EditorMode>() {
    public final EditorMode apply(final String value) {
      // Null or any other text gives DESIGN.
      return EditorMode.CODE.name().equalsIgnoreCase(value) ? EditorMode.CODE : EditorMode.DESIGN;
    }
  };

  /** True only for "true", in any case. */
  public static final Function<String, Boolean> hideTabsFlag = flag();

  public static final Function<String, Boolean> tooltipsFlag = flag();

  public static final Function<String, Boolean> keepStylesFlag = flag();

  /** Null when the config does not say, so the caller decides. */
  public static final Function<String, Boolean> swingThreadFlag = new Function<String, Boolean>() {
    public final Boolean apply(final String value) {
      // A missing or empty value gives null, "true" in any case gives true, and any other text
      // gives false: "yes" is false.
      return value == null || value.isEmpty() ? null : Boolean.valueOf("true".equalsIgnoreCase(value));
    }
  };

  /** The value when it is given and not empty. */
  public static final Function<String, Optional<String>> optionalString = new Function<String, Optional<String>>() {
    public final Optional<String> apply(final String value) {
      // An empty string counts as not given. A string of only spaces is kept.
      return Optional.ofIf(value, value != null && !value.isEmpty());
    }
  };

  /** A JavaScript function name as a call of that function without arguments. */
  public static final Function<String, Optional<JSFunctionCall>> functionCalls = new Function<String, Optional<JSFunctionCall>>() {
    public final Optional<JSFunctionCall> apply(final String value) {
      // No call is made without a name; any non-empty name becomes a call, with nothing more
      // checked.
      return optionalString.apply(value).map(new Function<String, JSFunctionCall>() {
        public final JSFunctionCall apply(final String name) {
          return EventBuilder.functionCall(name, Collections.<String>emptyList());
        }
      });
    }
  };

  private EditorSettings() {
  }

  private static Function<String, Boolean> flag() {
    // A new function each call; null and anything but "true" in any case give false.
    return new Function<String, Boolean>() {
      public final Boolean apply(final String value) {
        return Boolean.valueOf("true".equalsIgnoreCase(value));
      }
    };
  }
}
