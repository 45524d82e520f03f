/*
 * Inserts an image while the object is being constructed, in one of two modes picked by the mode
 * string. In "local" mode the user chooses a file through LocalImageResolver, which also runs the
 * context's preprocessors; the selection is then cleared, and an IMG tag for the file's URI is
 * broadcast as a TextEvent. In "server" mode an ImageInsertDialog opens with the document's base
 * URL, and its HTML is broadcast the same way when the user presses OK. In both modes the HTML is
 * first resolved against the document URL, and any other mode string does nothing.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.text.html.HTMLDocument;

/**
 * Logic behind inserting images.
 */
public class ImageInserter {

    private static final Log log = LogFactory.getLog(ImageInserter.class);

    private final EditorContext context;

    public ImageInserter(final EditorPane pane, HTMLDocument doc, String mode,
        final EditorContext context)
    {
        this.context = context;
        if ("local".equals(mode)) {
            final File imageFile = new LocalImageResolver(pane).resolveLocalImage(Messages.getMessage(90), context.getPreProcessors());

            // With no file chosen, nothing changes and the current selection is kept.
            if (imageFile != null) {
                //The selection will get replaced.
                pane.replaceSelection("");

                // Errors while building or broadcasting are logged, not thrown, even though the
                // selection has already been cleared by then.
                try {
                    final String imgUrl = imageFile.toURI().toString();
                    String html = "<IMG src=\"" + imgUrl + "\">";
                    context.events.broadcastEvent(
                        new TextEvent(
                            this, 82,
                            UrlResolver.resolve(html, context.getDocumentUrl()),
                            2
                        )
                    );
                } catch (Exception e) {
                    log.error("Exception while trying to insert an image.", e);
                }
                
            }
        }
        if ("server".equals(mode)) {
            // Stays empty when the document has no base URL, so the dialog gets an empty string
            // instead of null.
            String base = "";
            if (doc.getBase() != null) {
                base = doc.getBase().toExternalForm();
            }
            final ImageInsertDialog dialog = new ImageInsertDialog(JOptionPane.getFrameForComponent(pane),
                context, base);

            //'Ok' Listener
            dialog.addOkListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    String html = dialog.getHtml();
                    // An empty result from the dialog is not broadcast, so pressing OK with
                    // nothing entered inserts nothing.
                    if (!html.isEmpty()) {
                        context.events.broadcastEvent(
                            new TextEvent(
                                this, 82,
                                UrlResolver.resolve(html, context.getDocumentUrl()),
                                2
                            )
                        );
                    }
                }
            });

            // The OK listener is attached before the dialog is shown, so a confirmation made while
            // it is open is not missed.
            dialog.setVisible(true);
        }
    }
}
