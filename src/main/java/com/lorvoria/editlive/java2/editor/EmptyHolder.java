/*
 * Declares an empty final class with no members or behavior.
 */
package com.lorvoria.editlive.java2.editor;

public final class EmptyHolder {
}
