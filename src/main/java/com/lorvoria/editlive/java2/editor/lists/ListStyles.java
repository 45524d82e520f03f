package com.lorvoria.editlive.java2.editor.lists;

/** The list-style pictures (images/ul*.png, images/ol*.png) sit beside this class; EditorIcons loads them through it. */
public final class ListStyles {
    /**
     * Never made; the class only anchors the picture resources.
     */
    private ListStyles() {
    }
}
