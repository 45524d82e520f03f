package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

/**
 * Key made of a name and a Java-to-JavaScript function call.
 */
public final class JsCallKey {
  public final String  name;
  public final JSFunctionCall call;
  
  private JsCallKey(final String name, final JSFunctionCall call) {
    super();
    this.name = name;
    this.call = call;
  }
  
  @Override
  public final String toString() { return getClass().getSimpleName() + ": " + call.toString() + ' ' + name; }


  /**
   * Degenerately we always provide same hashcode, since `equals` protects us.
   */
  @Override
  public final int hashCode() { 
    // A constant hash keeps hashCode consistent with equals, but every key lands in the same hash
    // bucket. Lookups therefore depend on equals alone.
    return 42;
  }

  @Override
  public final boolean equals(final Object other) {
    if(!(other instanceof JsCallKey)) return false;
    
    final JsCallKey that = (JsCallKey)other;
    // Name is compared first. A null name throws here, and a null call throws when the names
    // match.
    final boolean namesAreEqual = name.equals(that.name);
    return !namesAreEqual ? false : call.equals(that.call);
  }

  /**
   * Build a lookup key for a JavaScript call.
   */
  public static JsCallKey of(final String name, final JSFunctionCall callType) { 
    return new JsCallKey(name, callType);
  }
}
