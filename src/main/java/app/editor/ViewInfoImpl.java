/*
 * Holds a text view with its allocation and inside allocation, set once in the constructor and
 * returned as the same objects, so a change to a returned Rectangle shows up in later calls.
 */
package app.editor;

import com.lorvoria.editlive.view.ViewInfo;

import java.awt.Rectangle;

import javax.swing.text.View;

public final class ViewInfoImpl implements ViewInfo {
    private final View view;
    private final Rectangle allocation;
    private final Rectangle insideAllocation;

    public ViewInfoImpl(View view, Rectangle allocation, Rectangle insideAllocation) {
        this.view = view;
        this.allocation = allocation;
        this.insideAllocation = insideAllocation;
    }

    @Override
    public final View getView() {
        return view;
    }

    @Override
    public final Rectangle getAllocation() {
        return allocation;
    }

    @Override
    public final Rectangle getInsideAllocation() {
        return insideAllocation;
    }
}
