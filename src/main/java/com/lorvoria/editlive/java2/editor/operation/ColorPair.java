/*
 * Holds an immutable pair of colors, and exposes a factory that builds one from two untyped
 * arguments by casting each to Color before constructing the pair.
 */
package com.lorvoria.editlive.java2.editor.operation;

import app.editor.BiFunction;

import java.awt.Color;

public final class ColorPair
{
	public static final BiFunction<Color, Color, ColorPair> factory = new BiFunction() {
		@Override
		public Object apply(Object o1, Object o2) {
			Color l = (Color) o1;
			Color c = (Color) o2;
			return new ColorPair(l, c);
		}
	};
	
    public final Color first;
    public final Color second;

    public ColorPair(final Color foreground, final Color background) {
        this.first = foreground;
        this.second = background;
    }
}
