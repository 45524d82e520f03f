package com.lorvoria.editlive.java2.config;

/** Gives a config value by its dotted key, e.g. "wysiwygEditor.disabletooltips". */
public interface EditorConfiguration {

  /** The value, or null when the config does not set it. */
  String getProperty(String key);
}
