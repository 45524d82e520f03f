/*
 * Holds one JavaScript call as a value. The constructor copies the arguments into an unmodifiable
 * list, so later changes to the caller's list do not reach it. Equality and the hash code cover
 * both the name and the arguments.
 */
package com.lorvoria.editlive.applet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A call of a function of the host page's JavaScript: its name and its text arguments. */
public final class JSFunctionCall {
  private final String name;
  private final List<String> args;

  public JSFunctionCall(final String name, final List<String> args) {
    this.name = name;
    this.args = Collections.unmodifiableList(new ArrayList<String>(args));
  }

  public String getName() {
    return name;
  }

  public List<String> getArgs() {
    return args;
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof JSFunctionCall && name.equals(((JSFunctionCall) other).name)
        && args.equals(((JSFunctionCall) other).args);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + args.hashCode();
  }

  @Override
  public String toString() {
    // A call of f with a and b prints as "f[a, b]".
    return name + args;
  }
}
