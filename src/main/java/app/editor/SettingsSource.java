package app.editor;

/** The startup parameters the host gives the editor (the applet's parameters). */
public interface SettingsSource {

  /** The value of the parameter, or null when the host does not give it. */
  String get(ConfigParam param);

  /** Told of each parameter the editor reads. */
  void recordAccess(ConfigParam param);
}
