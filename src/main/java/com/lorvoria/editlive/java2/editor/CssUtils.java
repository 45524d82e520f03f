/*
 * Static helpers for writing CSS text into string buffers: quoting font-family lists, opening and
 * closing a style element, normalizing selector case and appending one property line.
 * appendProperty calls quoteFontFamilies whenever the key is font-family, so family quoting is
 * applied automatically in property output.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.StringBuilders;

import java.util.StringTokenizer;

public final class CssUtils {

  /**
   * Splits on commas, checks each family for a space after StringBuilders.trim, wraps such
   * families in quoteString and rejoins with ", ". For example "Arial,Times New Roman" with a
   * double quote gives Arial, "Times New Roman". The input must hold at least one token: with
   * none, r stays empty and substring(0, -2) throws StringIndexOutOfBoundsException.
   */
  public static String quoteFontFamilies(final String boo, final String quoteString) {
    StringBuilder r = new StringBuilder();
    for (StringTokenizer i = new StringTokenizer(boo, ","); i.hasMoreTokens();) {
      StringBuilder fontFamily = new StringBuilder(i.nextToken());

      StringBuilders.trim(fontFamily);
      if (fontFamily.indexOf(" ") >= 0) {
        fontFamily.append(quoteString);
        fontFamily.insert(0, quoteString);
      }
      r.append(fontFamily).append(", ");
    }
    return r.substring(0, r.length() - 2);
  }

  private static EmptyHolder helper = new EmptyHolder();

  /**
   * Pair with endStyleBlock using the same wrapInComment value, or the "<!--" opened here is left
   * without its closing "-->".
   */
  public static void beginStyleBlock(StringBuffer sBuffer, String lineSep, boolean wrapInComment) {
    sBuffer.append("<style type=\"text/css\">");
    sBuffer.append(lineSep);
    if (wrapInComment) {
      sBuffer.append("<!--");
      sBuffer.append(lineSep);
    }
  }

  /**
   * No line separator is written after the closing tag, so the caller decides what follows it.
   */
  public static void endStyleBlock(StringBuffer sBuffer, String lineSep, boolean wrapInComment) {
    if (wrapInComment) {
      sBuffer.append("-->");
      sBuffer.append(lineSep);
    }
    sBuffer.append("</style>");
  }

  /**
   * Lowercases the whole selector unless preserveCase is set; otherwise only the leading element
   * name changes case, upper when classOnLeft, else lower. For example "Div.MyClass" gives
   * "DIV.MyClass" or "div.MyClass", and ".MyClass" or "" returns unchanged because minIndex is 0.
   */
  public static String normalizeSelector(String selector, boolean classOnLeft, boolean preserveCase) {
    if (!preserveCase) {
      return selector.toLowerCase();
    }
    // the element part ends at the first class, id, attribute or pseudo selector.
    int index1 = selector.indexOf('.');
    int index2 = selector.indexOf('#');
    int index3 = selector.indexOf('[');
    int index4 = selector.indexOf(':');
    int minIndex = selector.length();
    if (index1 >= 0) {
      minIndex = Math.min(minIndex, index1);
    }
    if (index2 >= 0) {
      minIndex = Math.min(minIndex, index2);
    }
    if (index3 >= 0) {
      minIndex = Math.min(minIndex, index3);
    }
    if (index4 >= 0) {
      minIndex = Math.min(minIndex, index4);
    }
    if (minIndex <= 0) {
      return selector;
    }

    String elementSelector = selector.substring(0, minIndex);
    String elementPart = classOnLeft ? elementSelector.toUpperCase() : elementSelector.toLowerCase();
    return elementPart + selector.substring(minIndex);
  }

  /**
   * Each property starts with lineSep, and the key is matched case-insensitively, so "Font-Family"
   * values are also quoted with double quotes.
   */
  public static void appendProperty(StringBuffer builder, Object cssKey, String cssValue, String lineSep) {
    builder.append(lineSep)
        .append(cssKey.toString())
        .append(": ")
        .append("font-family".equalsIgnoreCase(cssKey.toString()) ?
            quoteFontFamilies(cssValue, "\"") :
            cssValue)
        .append(';');
  }
}
