/*
 * Implements ViewManager by passing lookups to an EditorLayout, with view info and index lookups
 * going through ShapeUtils instead. Literal attribute sets work only for views whose attributes
 * are a ViewAttributeSet, which is then wrapped in an AttributeSetAdapter.
 */
package app.editor;

import com.lorvoria.editlive.view.LiteralAttributeSet;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

public final class ViewManagerAdapter implements ViewManager {
    private final EditorLayout layout;

    public ViewManagerAdapter(EditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final View getViewAt(int modelPosition){
        // The interface's getViewAt takes a model position and maps to getViewAtPosition; the
        // layout's own getViewAt takes a point and backs getViewAtPoint below.
        return layout.getViewAtPosition(modelPosition);
    }

    @Override
    public final View getViewAtPoint(Point point){
        return layout.getViewAt(point);
    }

    @Override
    public final Shape getViewAllocationAt(final int modelPosition)
    {
        return layout.getModelShape(modelPosition);
    }

    @Override
    public final Shape getViewAllocationFor(View view) {
        return layout.getViewShape(view);
    }

    @Override
    public final Shape getViewAllocationFor(Element element) {
        // FloatingToolbar calls this to find the bounds of non-table elements.
        return layout.getElementShape(element);
    }

    @Override
    public final ViewInfo getViewInfo(Element element){
        return ShapeUtils.getViewInfo(element,layout);
    }
    
    @Override
    public final int getViewIndexInParent(View view){
        return ShapeUtils.getIndexInParent(view);
    }

    @Override
    public final LiteralAttributeSet getLiteralAttributeSet(final View view)
    {
        // Any other attribute type makes orThrow fail with this message instead of returning null.
        final ViewAttributeSet attributeSet = (ViewAttributeSet) Optionals.castOptional(view.getAttributes(), ViewAttributeSet.class).orThrow("This is only supported for Lorvoria Views");
        return new AttributeSetAdapter(attributeSet);
    }
    
}
