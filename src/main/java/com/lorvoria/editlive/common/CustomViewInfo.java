package com.lorvoria.editlive.common;

/**
 * A view or annotation class registered for a tag, with the object handed to its constructor.
 */
public final class CustomViewInfo {
    private final Class<?> viewClass;
    private final Object viewData;
    /**
     * Only 0 has a meaning stated here; other values are stored and handed on unchecked.
     */
    private final int matchMode;
    private final int state;

    /**
     * @param matchMode 0 lets the view also match inline content that carries the tag as an
     *        attribute
     * @param state 0 when the tag's active state is reported to the toolbar
     */
    public CustomViewInfo(final Class<?> viewClass, final Object viewData, final int matchMode, final int state) {
        // Nothing is checked or copied; viewData is shared with the caller as given.
        this.viewClass = viewClass;
        this.viewData = viewData;
        this.matchMode = matchMode;
        this.state = state;
    }

    public Class<?> getViewClass() {
        return viewClass;
    }

    /** The argument for the class's (Element, Object) or (Object) constructor. */
    public Object getViewData() {
        return viewData;
    }

    public int getMatchMode() {
        return matchMode;
    }

    public int getState() {
        return state;
    }
}
