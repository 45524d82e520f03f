package app.editor;

/**
 * A view that paints the annotations registered for its tag.
 */
public interface AnnotatableView {
    /**
     * The annotations this view paints are those the set holds for its tag.
     */
    void setViewAnnotationManager(AnnotationSet annotations);
}
