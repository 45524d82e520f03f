/*
 * Derives UIOptions from the wysiwygEditor config item and the editor's platform checks. The
 * config setting and the platform checks feed two base flags, usePlaf and useNewUI, and every
 * other option is built from those two.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;

import java.awt.Dimension;

/**
 * This class can produce the UIOptions object from config.
 */
public final class UIOptionsFactory {
  /**
   * Every flag is off, with the compact toolbar size and the old button border.
   */
  public static final UIOptions defaultOptions = new UIOptions(
      false, false, false, false, false, false, false, UIOptions.compactToolbarSize, true
      );

  private static final UIOptions fullFeatureSet = new UIOptions(
      true, true, true, true, true, true, true, UIOptions.defaultToolbarSize, false
      );

  public static UIOptions optionsFor(ConfigItem mainConfig, Editor editor) {
    Preconditions.checkNotNull(mainConfig);
    Preconditions.checkNotNull(editor);

    final ConfigItem wysiwygEditorConfig = mainConfig.getFirstChildItem("wysiwygEditor");
    // The look and feel is on unless the wysiwygEditor item sets useLorvoriaLookAndFeel to "false"
    // (in any case); it is also on when that item is missing.
    final boolean usePlaf =
      wysiwygEditorConfig == null || !("false".equalsIgnoreCase(wysiwygEditorConfig.getSetting("useLorvoriaLookAndFeel")));

    // A Mac browser counts only when the editor version check also passes.
    final boolean isMacBrowserCapable = Platform.isMacBrowser(editor) && editor.version.atLeast(1, 6, 29).get();

    final boolean useCapsuleStyle = usePlaf || Platform.isMac(editor);
    final boolean useNewUI = usePlaf || isMacBrowserCapable;

    final boolean tabRowNewUI = useNewUI && Platform.isWindows(editor);

    final boolean menuBarNewUI = useNewUI && Platform.isWindows(editor) && !Platform.isWindowsClassic(editor);
    final boolean comboBoxNewUI = useNewUI;
    final boolean trackChangesMarginBackground = useNewUI || Platform.isMacBrowser(editor);

    final Dimension toolbarSize = useCapsuleStyle ? UIOptions.defaultToolbarSize : UIOptions.compactToolbarSize;
    // Since && binds tighter than ||, the old border needs capsule style off and either Windows or
    // a Mac without native look.
    final boolean oldToolbarButtonBorder =
      !useCapsuleStyle && (Platform.isWindows(editor) || Platform.isMac(editor) && !Platform.isMacNativeLook(editor));

    // usePlaf fills the documentNavigatorNewUI slot. Example: on Windows with the setting "false",
    // usePlaf, useCapsuleStyle and useNewUI are false, so the toolbar is compact and the old
    // border is true.
    return new UIOptions(
        useCapsuleStyle, useNewUI, tabRowNewUI, menuBarNewUI, comboBoxNewUI, usePlaf,
        trackChangesMarginBackground, toolbarSize, oldToolbarButtonBorder
        );
  }
}
