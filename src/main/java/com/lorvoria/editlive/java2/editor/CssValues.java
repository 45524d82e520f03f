/*
 * Builds instances of the JDK's package-private CSS length value class through reflection, so
 * callers can obtain one from a span and a string. The lookup runs once during class
 * initialization and the resulting function is reused by every createLengthValue call.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.BiFunction;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.swing.text.html.CSS;

public class CssValues {
  private static final Log log = LogFactory.getLog(CssValues.class);

  private CssValues() {
  }

  /**
   * Creates a function that builds the JDK's CSS length values through reflection.
   */
  private static BiFunction<Float, String, Object> createLengthValueFactory() {
    try {
      final Class fromPageCssValue;
      {
        Class valueType = CSS.class;
        Class candidate = null;
        for (Class inner : valueType.getDeclaredClasses()) {
          if ("javax.swing.text.html.CSS$CssValue".equalsIgnoreCase(inner.getName())) {
            candidate = inner;
          }
        }
        if (candidate == null) {
          throw new Error("Unable to reflect methods used to create CssLengthValue");
        } else {
          fromPageCssValue = candidate;
        }
      }

      for (Class inner : CSS.class.getDeclaredClasses()) {
        if ("javax.swing.text.html.CSS$LengthValue".equalsIgnoreCase(inner.getName())) {
          final Class cssLengthValue = inner;
          final Constructor ctor = cssLengthValue.getDeclaredConstructor();
          ctor.setAccessible(true);
          final Field spanField = cssLengthValue.getDeclaredField("span");
          spanField.setAccessible(true);
          final Field valueField = fromPageCssValue.getDeclaredField("svalue");
          valueField.setAccessible(true);

          return new BiFunction<Float, String, Object>() {
            public Object apply(Float span, String value) {
              try {
                Object r = ctor.newInstance();
                spanField.setFloat(r, span);
                valueField.set(r, value);
                return r;
              } catch (Exception e) {
                log.debug("Unable to create CssLengthValue", e);
                throw new Error(e);
              }
            }
          };
        }
      }
    } catch (Exception e) {
      log.debug("Unable to reflect methods used to create CssLengthValue", e);
      throw new Error(e);
    }
    // Reached only when no inner class named LengthValue was found.
    throw new Error("Unable to reflect methods used to create CssLengthValue");
  }

  /**
   * Must stay declared after log: static fields initialize in textual order, and the catch blocks
   * in the factory method log through it. An Error thrown here makes the class fail to initialize.
   */
  private static final BiFunction<Float, String, Object> lengthValueFactory = createLengthValueFactory();

  /**
   * For example (12f, "12px") returns a new LengthValue whose span is 12 and whose svalue is
   * "12px".
   */
  public static Object createLengthValue(float span, String value) {
    return lengthValueFactory.apply(span, value);
  }

}
