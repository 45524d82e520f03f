/*
 * Enabled-filter for the image actions that turns on only once the selected image has loaded.
 * Enabling looks up the current image element, resolves its src against the bean's base URL and
 * requests it asynchronously from the HTTP image manager. The callback enables the filter only for
 * a complete, non-null image. Disabling, a missing image element or a MathML image switches the
 * filter off at once; with no bean, values pass straight through.
 */
package com.lorvoria.editlive.imageEditor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.model.ImageManager;

import app.editor.UrlResolver;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class ImageLoadedFilter extends GenericEnabledFilter {

  private ELJBean bean;
  private ImageManager imageManager;
  /**
   * Counts setEnabled calls so that a callback applies its result only if no later call came
   * first. For example, enabling for image A takes request 1 and a later disable takes 2, so A's
   * callback sees 2, not 1, and is dropped.
   */
  private final AtomicInteger loadRequest = new AtomicInteger();

  /**
   * Leaves bean null, so setEnabled passes every value straight to the superclass.
   */
  ImageLoadedFilter() {
    super(-1, -1, false);
  }

  public ImageLoadedFilter(ELJBean bean) {
    super(89, 90, true);
    this.bean = bean;
    this.imageManager = bean.getImageManager();
  }

  public final void setEnabled(boolean enabled) {
    final int request = loadRequest.incrementAndGet();
    if (enabled && bean != null) {
      final Element imageElement = imageManager.getImageElement();
      final Element img = imageElement;
      if (img == null || img.getAttributes().isDefined("mathml")) {
        super.setEnabled(false);
        return;
      }

      final String imgSrc = (String)img.getAttributes().getAttribute(HTML.Attribute.SRC);
      final URL src = UrlResolver.resolve(getBaseUrl(), imgSrc);

      // Only enable once the image has actually loaded
      bean.getHttpFactory().getImageManager().getImageAsync(src, new ImageCallback() {
        public final void imageLoaded(Image image, boolean prematureLoad) {
          final boolean enable = imageLoadedSuccessfully(image, prematureLoad);
          if (request == loadRequest.get()) {
            ImageLoadedFilter.super.setEnabled(enable);
          }
        }
      });
    } else {
      super.setEnabled(enabled); 
    }
  }

  private boolean imageLoadedSuccessfully(Image image, boolean prematureLoad) {
    return !prematureLoad && image != null;
  }

  private URL getBaseUrl() {
    try {
      // A malformed base URL surfaces from setEnabled as an unchecked RuntimeException.
      return new URL(bean.getBaseURL());
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

}
