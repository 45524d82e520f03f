/*
 * Predicate over ListStyle constants that holds when a constant has the same list tag, compared by
 * reference, and an equal optional marker style.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Function;
import app.editor.Optional;

final class ListStyleMatcher implements Function<ListStyle,Boolean> {
    private ListTag listTag;
    private Optional markerStyle;

    ListStyleMatcher(ListTag listTag, Optional markerStyle) {
        this.listTag = listTag;
        this.markerStyle = markerStyle;
    }

    public final Boolean apply(ListStyle ls) {
        final ListStyleMatcher matcher = this;
        final ListStyle listStyle = ls;
        return listStyle.listTag == matcher.listTag && listStyle.markerStyle.equals(matcher.markerStyle);
    }
}
