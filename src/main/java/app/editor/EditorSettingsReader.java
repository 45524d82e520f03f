package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.java2.config.EditorConfiguration;
import com.lorvoria.editlive.mode.EditorMode;

/**
 * Reads editor settings and configuration values.
 */
public final class EditorSettingsReader {
  /**
   * Properties read by dotted name. Reads from here are not recorded.
   */
  private final EditorConfiguration config;
  /**
   * Values read by ConfigParam. Every read is recorded with recordAccess.
   */
  private final SettingsSource settings;

  public EditorSettingsReader(final EditorConfiguration config, final SettingsSource settings) {
    this.config = config;
    this.settings = settings;
  }

  /**
   * The mode the editor should be in on start-up
   */
  public final EditorMode getStartupMode() {
    return readSetting(ConfigParam.startupMode, EditorSettings.editorMode);
  }

  /**
   * Returns true if the user has asked for tabs to be hidden when running in browser mode
   */
  public final boolean shouldHideTabs() {
    return readSetting(ConfigParam.hideTabsInBrowser, EditorSettings.hideTabsFlag);
  }

  /**
   * Get the JS invocation to perform when the editor crashes.
   */
  public final Optional<JsCallKey> getCrashAction() {
    // A crash action exists only when a function call is configured; the optional text is then
    // paired with it.
    return readSetting(ConfigParam.crashActionFunction, EditorSettings.functionCalls)
      .flatMap(new Function<JSFunctionCall, Optional<JsCallKey>>() {
        // The text is read, and its access recorded, only when a function is configured.
        public final Optional<JsCallKey> apply(final JSFunctionCall o) {
          final JSFunctionCall call = (JSFunctionCall) o;
          // Without a non-empty text the whole result is empty, even when a function is set.
          return ((Optional<String>) readSetting(ConfigParam.crashActionText, EditorSettings.optionalString))
            .map(new CrashActionCallback(call));
        }
      });
  }

  /**
   * Returns true if the user has asked for tooltips to be disabled.
   */
  public final boolean isTooltipsDisabled() {
    return readConfig("wysiwygEditor.disabletooltips", EditorSettings.tooltipsFlag);
  }

  /**
   * Returns true if Word and Excel content keeps its class names as they are when pasted.
   */
  public final boolean isKeepStyles() {
    return readConfig("wordImport.keepStyles", EditorSettings.keepStylesFlag);
  }

  /**
   * A configuration setting to control which thread content should be loaded on
   */
  public final Boolean getLoadContentOnSwingThread() {
    // Null when the config does not say, so callers have to handle null as well as true and false.
    return readConfig("wysiwygEditor.loadContentOnSwingThread", EditorSettings.swingThreadFlag);
  }

  /**
   * Records each access to the settings source before converting the raw value.
   */
  private <T> T readSetting(final ConfigParam setting, final Function<String, T> fn) {
    // The access is recorded before the read, and also when the value turns out to be missing.
    settings.recordAccess(setting);
    return (T) fn.apply(settings.get(setting));
  }

  private <T> T readConfig(final String propName, final Function<String, T> fn) {
    return (T) fn.apply(config.getProperty(propName));
  }
}
