package com.lorvoria.registry;

/** A per-user store of named text settings that outlives the editor. */
public interface Registry {
  /** Sets the property, replacing any value it had. */
  void addProperty(String name, String value);

  void removeProperty(String name);

  /**
   * Tells an unset property from one set to "", which getProperty cannot.
   */
  boolean contains(String name);

  /** The value, or "" when the property is not set. */
  String getProperty(String name);
}
