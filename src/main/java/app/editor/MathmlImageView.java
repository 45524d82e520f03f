/*
 * Image view that shows a MathML rendering of markup found in the editor's custom tag map under
 * the element's ID. Loading is scheduled at construction and repeated on document changes, both
 * only when MathML is enabled for the editor context. The source is cached, so a reload with
 * unchanged markup reuses the last rendered image, while new markup is rendered synchronously
 * through ImageLoadTask. With no renderer or no MathML support it falls back to the superclass's
 * src-based image loading.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.config.EditorConfig;

public final class MathmlImageView extends PlaceholderImageView {
    private String cachedSource;
    private final MathmlRenderer mathmlRenderer;
    private final Element element;
    private final EditorContext editorContext;
    /**
     * Package-visible so ImageLoadTask can store the rendered image and size directly.
     */
    Image loadedImage;
    Dimension imageSize = new Dimension(0, 0);
    private final MathmlOptions mathmlOptions;

    public MathmlImageView(Element element, EditorContext context, EditorConfig options) {
        this(element, context, options, new MathmlRenderer(MathmlSupport.createRenderer(context.getDocument(), options)));
    }

    private MathmlImageView(Element element, final EditorContext editorContext, EditorConfig options, MathmlRenderer renderer) {
        super(element);
        this.element = element;
        this.editorContext = editorContext;
        mathmlOptions = new MathmlOptions(options);
        mathmlRenderer = renderer;
        // The first load is deferred to the scheduler and followed by a preferenceChanged so the
        // parent re-measures with the image size.
        TaskScheduler.schedule(new SideEffect() {
            public final void runEffect() {
                if (MathmlSupport.isEnabled(editorContext, false)) {
                    MathmlImageView.this.loadImage();
                    MathmlImageView.this.preferenceChanged(MathmlImageView.this, true, true);
                }
            }
        });
    }

    public final float getAlignment(int axis) {
        if (axis != 1) {
            return super.getAlignment(axis);
        }
        float itsHeight = getPreferredSpan(1);
        // Places the baseline the renderer's offset above the bottom: height 40 and offset 10 give
        // an alignment of 0.75.
        return (itsHeight - ((float) mathmlRenderer.getBaselineOffset())) / itsHeight;
    }

    public final void loadImage() {
        String src;
        if (mathmlRenderer == null || !MathmlSupport.isAvailable()) {
            readSrcAttribute();
            return;
        }
        Object id = element.getAttributes().getAttribute(HTML.Attribute.ID);
        if (id != null) {
            // The markup is wrapped in angle brackets before rendering; an ID with no entry gives
            // a null source.
            String customImg = (String) editorContext.getCustomTags().get(id.toString());
            src = customImg != null ? new StringBuilder("<").append(customImg).append('>').toString() : null;
        } else {
            src = null;
        }
        // A changed source drops the current image, forcing a render below; an unchanged one
        // reuses the last rendered image.
        if (this.cachedSource == null || !cachedSource.equals(src)) {
            this.image = null;
            this.cachedSource = src;
        } else {
            this.image = loadedImage;
        }
        if (this.image == null) {
            this.imgLoaded = false;
            this.failed = false;
            // With no source, the view is left unloaded but not failed and nothing is rendered.
            if (src == null) {
                return;
            }
            Runnable imageLoadTask = new ImageLoadTask(this, src);
            // Runs on the calling thread, not on a separate thread, so the image is set before
            // loadImage returns.
            imageLoadTask.run();
        }
    }

    /** A change loads again only as the first load does: when MathML is enabled for the context. */
    @Override
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        if (MathmlSupport.isEnabled(editorContext, false)) {
            super.changedUpdate(e, a, f);
        }
    }

    public final void readSrcAttribute() {
        // Points the superclass at a fixed src value before delegating to its own loading.
        this.src = "mathml";
        super.loadImage();
    }

    public final Image renderMathml(String source) {
        return mathmlRenderer.render(source, getContainer(), mathmlOptions);
    }
}
