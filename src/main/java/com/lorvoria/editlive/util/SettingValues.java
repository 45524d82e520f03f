package com.lorvoria.editlive.util;

/** A config value read as a flag: "true" or "false" in any case; anything else says nothing. */
public final class SettingValues {
  private final Boolean value;

  private SettingValues(final Boolean value) {
    this.value = value;
  }

  public static SettingValues of(final String setting) {
    // Null is read as no flag. Surrounding spaces are dropped, so " True " reads as true.
    final String s = setting == null ? "" : setting.trim();
    return new SettingValues("true".equalsIgnoreCase(s) ? Boolean.TRUE : "false".equalsIgnoreCase(s) ? Boolean.FALSE : null);
  }

  /** The flag, or the fallback when the value is no flag. */
  public boolean orElse(final boolean fallback) {
    // Any text other than true or false, in any case, gives the fallback.
    return value == null ? fallback : value.booleanValue();
  }
}
