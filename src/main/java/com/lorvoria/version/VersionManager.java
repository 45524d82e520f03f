package com.lorvoria.version;

/** The Java, operating system and editor version tests that plug-ins ask for. */
public interface VersionManager {
  boolean isJava4();

  boolean isJava5();

  boolean isJava6();

  boolean isJava7();

  boolean isJava4OrAbove();

  boolean isJava5OrAbove();

  boolean isJava6OrAbove();

  boolean isJava7OrAbove();

  boolean isWindows();

  boolean isVistaOrHigher();

  boolean isMac();

  boolean isMacOsX5OrAbove();

  boolean isMacOsX6OrAbove();

  /** True when this editor is at least the version the named plug-in requires. */
  boolean isVersionRightForPlugin(String requiredVersion, String pluginName);
}
