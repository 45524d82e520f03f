package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomViewInfo;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.View;

/**
 * An AnnotationSet is a collection of ViewAnnotations that are applied to
 * a View.
 */
public class AnnotationSet {

    private static final Log log = LogFactory.getLog(AnnotationSet.class);
    private final String tag;
    /**
     * Kept in the order the controller lists them; the painting, tooltip and cursor methods go
     * through them in that order.
     */
    private final List<ViewAnnotation> annotations = new ArrayList<ViewAnnotation>(3);
    private final CustomTagController controller;
    private int processed = 0;

    /**
     * Creates an AnnotationSet with the annotations registered for the tag.
     * @param tag The tag this annotation set relates 
     * to as well as the tag to take all the annotation names from
     */
    public AnnotationSet(CustomTagController controller, String tag) {
        this.controller = controller;
        this.tag = tag;
        // Only the annotations registered for the tag up to this point are created;
        // updateProperties picks up later ones.
        createAnnotations();
    }

    /**
     * Create the annotations registered for the tag that have not been tried yet.
     */
    private void createAnnotations() {
        // Get all the classes that we have to create annotations from
        final List<CustomViewInfo> viewAnnotations =
            controller.getViewAnnotationsForTag(tag);
        // Nothing to do if there are no new annotations
        if (viewAnnotations == null ||
          viewAnnotations.size() == processed) {
            return;
        }
        // There are new annotations to create
        int start = processed;
        processed = viewAnnotations.size();
        for (int i = start;i < viewAnnotations.size();i++) {
            CustomViewInfo viewClass = viewAnnotations.get(i);
            Class<?> annotationClass = viewClass.getViewClass();
            Object argument = viewClass.getViewData();
            try {
                try {
                    // A constructor taking one Object is tried first and gets the configured
                    // argument; the no-argument constructor is the fallback.
                    Object newObj = annotationClass.getConstructor(
                      Object.class).newInstance(argument);
                    // Objects that are not ViewAnnotations are dropped without notice.
                    if (newObj instanceof ViewAnnotation) {
                        addAnnotation((ViewAnnotation) newObj);
                    }
                } catch (NoSuchMethodException e) {
                    Object newObj = annotationClass.getConstructor().newInstance();
                    if (newObj instanceof ViewAnnotation) {
                        addAnnotation((ViewAnnotation) newObj);
                    }
                }
            } catch (Exception e) {
                //nothing to do, annotation will not be available
                log.debug("Unable to create ViewAnnotation", e);
            }
        }
    }

    /**
     * Paint all ViewAnnotations using the specified Graphics and the
     * allocation (the exact area the view is using to display itself).
     */
    public final void paint(Graphics g, Shape allocation) {
        for (ViewAnnotation annotation : annotations) {
            annotation.paint(g, allocation);
        }
    }

    /**
     * Add this ViewAnnotation to this annotation set.
     * @param annotation the ViewAnnotation to add
    */
    private void addAnnotation(ViewAnnotation annotation) {
        this.annotations.add(annotation);
    }

    /**
     * Set the properties of all contained ViewAnnotations using the
     * specified view.
     */
    public final void updateProperties(View customView) {
        // Create any new annotations
        createAnnotations();
        // Update all the annotations
        for (ViewAnnotation annotation : annotations) {
            annotation.setPropertiesFromAttributes(customView);
        }
    }

    /**
     * Get the tool tip text for the requested point.
     */
    public final String getToolTipText(float x,
                                       float y,
                                       Rectangle allocation) {
        // Step through each annotation in this annotation set. If any 
        // of them has text at (x, y), return it.
        for (ViewAnnotation annotation : annotations) {
            // The first annotation that returns text wins; null means none of them has a tooltip
            // at this point.
            String toolTipText = annotation.getToolTipText(
                    new Point((int) x, (int) y),
                    allocation);

            if (toolTipText != null) {
                return toolTipText;
            }
        }

        return null;
    }

    /**
     * Get the java.awt.Cursor for the specified location.
     */
    public final Cursor getCursorFor(MouseEvent mouseEvent,
                               int pos,
                               Rectangle r,
                               Point p) {

        for (ViewAnnotation annotation : annotations) {
            final Cursor cursor = annotation.getCursorFor(mouseEvent, pos, p, r);

            // The first non-null cursor wins.
            if (cursor != null) {
                return cursor;
            }
        }

        return null;
    }
}
