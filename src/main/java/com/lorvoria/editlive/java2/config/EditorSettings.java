package com.lorvoria.editlive.java2.config;

/** The settings of the config document, by dotted key ("element.element.attribute"). */
public interface EditorSettings extends EditorConfiguration {

  /** The attribute named by the last part of the key, on the element the other parts lead to. */
  String getSetting(String key);

  boolean isUppercaseTags();

  boolean isOutputXhtml();

  @Override
  default String getProperty(final String key) {
    // So any EditorSettings serves as a configuration reading the same dotted keys.
    return getSetting(key);
  }
}
