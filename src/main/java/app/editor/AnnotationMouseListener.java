package app.editor;

import java.awt.event.MouseListener;

/**
 * A MouseListener used for annotation handling.
 */
public interface AnnotationMouseListener extends MouseListener {

}
