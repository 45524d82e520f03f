package com.lorvoria.editlive.view;

import java.awt.Rectangle;

import javax.swing.text.View;

/** A view with its outer allocation and the allocation inside its borders. */
public interface ViewInfo {
    View getView();

    Rectangle getAllocation();

    /**
     * The area left inside the view's borders; getAllocation includes them.
     */
    Rectangle getInsideAllocation();
}
