package app.editor;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * The view layout of the editor pane: the views at a model position or a point and their shapes.
 */
public interface EditorLayout {

    /**
     * pos is an offset into the document; getViewAt finds by a point instead.
     */
    View getViewAtPosition(int pos);

    View getViewAt(Point point);

    Shape getModelShape(int pos);

    Shape getViewShape(View view);

    Shape getElementShape(Element element);
}
