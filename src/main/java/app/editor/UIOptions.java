package app.editor;

import java.awt.Dimension;

final public class UIOptions {
  /**
   * Toolbar spacing sizes; the capsule style uses the larger one and other styles the compact one.
   */
  public static final Dimension defaultToolbarSize = new Dimension(6, 4);
  public static final Dimension compactToolbarSize = new Dimension(4, 4);

  /**
   * Immutable set of switches that choose between the older look and the newer look for each part
   * of the UI.
   */
  public final boolean useAppLookAndFeel;
  public final boolean useCapsuleStyle;
  public final boolean tabRowNewUI;
  public final boolean menuBarNewUI;
  public final boolean comboBoxNewUI;

  public final boolean documentNavigatorNewUI;

  /**
   * When true the track changes margin paints its own background.
   */
  public final boolean trackChangesMarginBackground;

  /*
   * If set, this is used in the place of the computed toolbar button dimension.
   */
  public final Dimension overrideToolbarButtonDimension;

  /**
   * True selects the older toolbar button border.
   */
  public final boolean overrideToolbarButtonBorder;

  /**
   * Read under other names by the toolbar code: the editor's own look and feel is the config's
   * useLorvoriaLookAndFeel, which comes in the documentNavigatorNewUI slot; the new look is
   * useAppLookAndFeel; bare combos come with the new combo look; the compact width with the
   * compact toolbar size; the tab background with the new tab row.
   */
  public final boolean useLorvoriaLookAndFeel;
  public final boolean useCustomLookAndFeel;
  public final boolean useNewLookAndFeel;
  public final boolean bareStyle;
  public final boolean compactWidth;
  public final boolean tabBackground;

  /**
   * Note that useCapsuleStyle comes before useAppLookAndFeel here, while the fields are declared
   * the other way round; callers must pass the arguments in this order.
   */
  public UIOptions(
      boolean useCapsuleStyle, boolean useAppLookAndFeel, boolean tabRowNewUI, boolean menuBarNewUI, boolean comboBoxNewUI,
      boolean documentNavigatorNewUI, boolean trackChangesMarginBackground, Dimension overrideToolbarButtonDimension,
      boolean overrideToolbarButtonBorder) {
    this.useAppLookAndFeel = useAppLookAndFeel;
    this.useCapsuleStyle = useCapsuleStyle;
    this.tabRowNewUI = tabRowNewUI;
    this.menuBarNewUI = menuBarNewUI;
    this.comboBoxNewUI = comboBoxNewUI;
    this.documentNavigatorNewUI = documentNavigatorNewUI;
    this.trackChangesMarginBackground = trackChangesMarginBackground;
    this.overrideToolbarButtonDimension = overrideToolbarButtonDimension;
    this.overrideToolbarButtonBorder = overrideToolbarButtonBorder;
    this.useLorvoriaLookAndFeel = documentNavigatorNewUI;
    this.useCustomLookAndFeel = documentNavigatorNewUI;
    this.useNewLookAndFeel = useAppLookAndFeel;
    this.bareStyle = comboBoxNewUI;
    this.compactWidth = compactToolbarSize.equals(overrideToolbarButtonDimension);
    this.tabBackground = tabRowNewUI;
  }

  /**
   * Lists every option by name, in constructor order, for logging.
   */
  @Override
  public final String toString() {
    final StringBuilder stringBuilder = new StringBuilder("AppUI { ");
    stringBuilder.append("useCapsuleStyle=").append(useCapsuleStyle)
      .append(", useAppLookAndFeel=").append(useAppLookAndFeel)
      .append(", tabRowNewUI=").append(tabRowNewUI)
      .append(", menuBarNewUI=").append(menuBarNewUI)
      .append(", comboBoxNewUI=").append(comboBoxNewUI)
      .append(", documentNavigatorNewUI=").append(documentNavigatorNewUI)
      .append(", trackChangesMarginBackground=").append(trackChangesMarginBackground)
      .append(", overrideToolbarButtonDimension=").append(overrideToolbarButtonDimension)
      .append(", overrideToolbarButtonBorder=").append(overrideToolbarButtonBorder)
      .append(" }");
    return stringBuilder.toString();
  }

}
