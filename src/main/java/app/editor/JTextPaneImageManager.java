/*
 * Answers image queries for a JTextPane by passing the pane or its current document to ImageUtils.
 */
package app.editor;

import com.lorvoria.editlive.model.ImageManager;

import java.util.Collection;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class JTextPaneImageManager implements ImageManager {

    private final JTextPane pane;

    public JTextPaneImageManager(JTextPane pane) {
        this.pane = pane;
    }

    @Override
    public Element getImageElement() {
        return ImageUtils.getSelectedImage(pane);
    }

    @Override
    public Map<String, Collection<Element>> getLocalFilesWithAttributes(Map<HTML.Tag, HTML.Attribute> tagsWithAttributes) {
        // The document is read from the pane on each call, so a document swapped into the pane is
        // used.
        return ImageUtils.collectFileSourceElements(pane.getDocument(), tagsWithAttributes);
    }

}
