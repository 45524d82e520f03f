/*
 * Immutable pair of non-null strings that is compared by value, with both fields taking part in
 * equals and hashCode.
 */
package com.lorvoria.editlive.http.manager;

import app.editor.Preconditions;

public final class NameValuePair {

  private final String name;
  private final String value;

  public NameValuePair(String name, String value) {
    // Nulls are rejected here, so equals and hashCode can dereference both fields without checks.
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(value);
    this.name = name;
    this.value= value;
  }

  public final String getName() {
    return name;
  }

  public final String getValue() {
    return value;
  }
  
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NameValuePair that = (NameValuePair) o;

    if (!(name.equals(that.name) && value.equals(that.value))) return false;

    return true;
  }

  public final int hashCode() {
    // Swapping name and value usually changes the hash, because only the name is multiplied by 31.
    return 31 * name.hashCode() + value.hashCode();
  }
}
