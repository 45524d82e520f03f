package app.editor;

/**
 * Known web browsers.
 */
public enum Browser {
  /**
   * Browser names, with UNKNOWN for anything not recognised.
   */
  SAFARI,
  IE,
  FIREFOX,
  OPERA,
  CHROME,
  UNKNOWN
}
