package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Image;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * The images waiting to be resampled: each image resized in the editor (event 345, the element as
 * the extra object) is noted by its src, unless it was given its own size back.
 */
public final class ResampleRequest implements EventListener {

  private final ImageLoader loader;
  private final Set<String> urls = new LinkedHashSet<String>();

  public ResampleRequest(final LorvoriaEditorPane pane, final DocumentModifier modifier, final ImageLoader loader,
      final ImageFileStore store) {
    this.loader = loader;
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    // Other events, and event 345 without an element, are ignored.
    if (event.getActionCommand() == 345 && event.getExtraObject() instanceof Element) {
      final AttributeSet attributes = ((Element) event.getExtraObject()).getAttributes();
      final Object src = attributes.getAttribute(HTML.Attribute.SRC);
      if (src == null) {
        return;
      }
      final Image image = loader.load(src.toString());
      // Compared as text: width attribute "120" matches an image 120 wide. A missing attribute
      // gives "null" and a failed load gives no image; both leave the src noted.
      final boolean ownSize = image != null
          && String.valueOf(image.getWidth(null)).equals(String.valueOf(attributes.getAttribute(HTML.Attribute.WIDTH)))
          && String.valueOf(image.getHeight(null)).equals(String.valueOf(attributes.getAttribute(HTML.Attribute.HEIGHT)));
      // The lock is shared with getUrls, which may run on another thread.
      synchronized (urls) {
        if (ownSize) {
          // Resizing back to the image's own size takes the src off the pending set.
          urls.remove(src.toString());
        } else {
          urls.add(src.toString());
        }
      }
    }
  }

  /** The srcs noted since the last call; they are handed over once. */
  public Set<String> getUrls() {
    synchronized (urls) {
      // Copy and clear under one lock, so a src noted meanwhile is neither lost nor handed over
      // twice; the order of first noting is kept.
      final Set<String> pending = new LinkedHashSet<String>(urls);
      urls.clear();
      return pending;
    }
  }
}
