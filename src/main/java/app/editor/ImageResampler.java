/*
 * Rescales or transforms image files referenced by IMG elements in an HTML editor document and
 * points each element's SRC at the new file. resampleImages handles a batch of URLs, using the
 * element's width and height attributes. transformImages applies a caller-supplied BufferedImage
 * function to the image element that imageManager returns. Both load through ImageLoader, scale
 * through ImageScaler via applyTransform, save through ImageFileStore, and update attributes
 * through DocumentModifier. Failures are logged rather than thrown.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.model.ImageManager;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ImageResampler {
  private static final Log LOG = LogFactory.getLog(ImageResampler.class);

  private final JTextPane textPane;
    private final DocumentManager documentManager;
    private final ImageManager imageManager;
    private final ImageFileStore imageFileStore;
    private final ImageLoader imageLoader;
    private final DocumentModifier documentModifier;

    public ImageResampler(JTextPane textPane,
                          DocumentModifier documentModifier,
                          DocumentManager documentManager,
                          ImageManager imageManager,
                          CacheManager cacheManager) {
        this.textPane = textPane;
        this.documentManager = documentManager;
        this.imageManager = imageManager;
        this.documentModifier = documentModifier;
        imageFileStore = new ImageFileStore(cacheManager);
        imageLoader = new ImageLoader(documentManager, cacheManager);
    }

    /**
     * Only URLs that are both in the request and used as an IMG SRC in the document are processed;
     * other URLs are skipped without notice.
     */
    public final void resampleImages(final ResampleRequest request) {

        final Set<String> urls = request.getUrls();
        if (!urls.isEmpty()) {
            // Restricts the lookup to the SRC attribute of IMG tags, so images referenced
            // elsewhere are not matched.
            Map<HTML.Tag, HTML.Attribute> attributesToHandle = Collections.<HTML.Tag, HTML.Attribute>singletonMap(
                HTML.Tag.IMG, HTML.Attribute.SRC);

            final Map<String, Collection<Element>> localFilesWithAttributes = imageManager.
                getLocalFilesWithAttributes(attributesToHandle);

            for (String imageUrl : urls) {
                if (localFilesWithAttributes.containsKey(imageUrl)) {

                    Collection<Element> elementsForUrl = localFilesWithAttributes.get(imageUrl);
                    // When several elements share one URL, only the first element the collection's
                    // iterator yields gets the new SRC.
                    if (elementsForUrl.size() > 1) {
                        LOG.debug(
                            "WARNING: Image resampling with multiple matching URLs in the document.  Only the first " +
                            "will be updated.");
                    }
                    Element element = elementsForUrl.iterator().next();

                    try {
                        ElementInfo imageInfo = documentManager.getElementInfo(element);
                        // The target size is taken from the element's WIDTH and HEIGHT attributes.
                        final int width = imageInfo.getAttributeAsInt(HTML.Attribute.WIDTH);
                        final int height = imageInfo.getAttributeAsInt(HTML.Attribute.HEIGHT);
                        LOG.debug("Resampling " + imageUrl + " to " + width + " x " + height);

                        // The image cache is cleared before loading, so the loader reads the
                        // current file rather than a cached copy.
                        ImageCacheUtils.clearCache();

                        Image loadedImage = imageLoader.load(imageUrl);
                        // resampleImage is called with save set to true, so the result goes
                        // through ImageFileStore.save and not saveCached.
                        final String newUrl = (loadedImage == null ?
                                                      null :
                                                      resampleImage(imageUrl, loadedImage, width, height, true)).toURI().
                                                          toString();

                        SimpleAttributeSet attributes = new SimpleAttributeSet();
                        attributes.addAttribute(HTML.Attribute.SRC, newUrl);
                        // An empty removal list leaves every other attribute, including width and
                        // height, in place.
                        documentModifier.setElementAttributes(element, attributes, Collections.emptyList());
                    } catch (Exception e) {
                        LOG.error("Unable to resize image: " + imageUrl, e);
                    }
                }
            }
        }
    }

  /**
   * Makes exactly one retry after an OutOfMemoryError; if the second attempt also runs out of
   * memory, that error propagates to the caller.
   */
  private static BufferedImage applyTransform(BufferedImage image,
                                              BiFunction<BufferedImage, JTextPane, BufferedImage> transform, JTextPane textPane)
                                              throws OutOfMemoryError {
    try {
      return transform.apply(image, textPane);
    } catch (OutOfMemoryError error) {
      LOG.debug("Out of memory while transforming, trying a second time");
      return transform.apply(image, textPane);
    }
  }

  /**
   * Works on the single element imageManager returns and does nothing when that is null.
   */
  public final void transformImages(BiFunction<BufferedImage, JTextPane, BufferedImage> transform) {
    Element imageElement = imageManager.getImageElement();
    if (imageElement != null) {
      final String imageUrl = (String) imageElement.getAttributes().getAttribute(HTML.Attribute.SRC);

      final Image loadedImage = imageLoader.load(imageUrl);
      // The extension is the lowercased text after the last dot: "photo.PNG" gives "png", while
      // "img", "file." and ".png" all fall back to "jpg".
      int lastIndexOfDot = imageUrl.lastIndexOf('.');
      String extension = lastIndexOfDot > 0 && lastIndexOfDot < imageUrl.length() - 1
                          ? imageUrl.substring(lastIndexOfDot + 1).toLowerCase() : "jpg";
      Image imageToTransform = loadedImage;
      // Scaling happens first only when a width or height is declared; with neither, the image is
      // transformed at its natural size.
      if (imageElement.getAttributes().isDefined(HTML.Attribute.WIDTH)
          || imageElement.getAttributes().isDefined(HTML.Attribute.HEIGHT)) {
        ElementInfo imageInfo = documentManager.getElementInfo(imageElement);
        // A missing dimension falls back to the loaded image's own size: width="200" on a 400x300
        // image scales it to 200x300.
        int width = imageElement.getAttributes().isDefined(HTML.Attribute.WIDTH)
                    ? imageInfo.getAttributeAsInt(HTML.Attribute.WIDTH) : loadedImage.getWidth(null);
        int height = imageElement.getAttributes().isDefined(HTML.Attribute.HEIGHT)
                     ? imageInfo.getAttributeAsInt(HTML.Attribute.HEIGHT) : loadedImage.getHeight(null);
        imageToTransform = scaleImage(imageToTransform, width, height, extension);
      }

      // The extension decides whether the buffer has an alpha channel, following
      // BufferedImageUtils.createBufferedImage.
      BufferedImage bufferedImage = BufferedImageUtils.toBufferedImage(imageToTransform, textPane, extension);

      try {
        BufferedImage transformedImage = applyTransform(bufferedImage, transform, textPane);

        final String currentUrl = (String) imageElement.getAttributes().getAttribute(HTML.Attribute.SRC);
        File newImage = imageFileStore.save(currentUrl, transformedImage, textPane);
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        attributes.addAttribute(HTML.Attribute.SRC, newImage.toURI().toString());
        // Unlike resampleImages, this passes the HTML and CSS width and height attributes as the
        // third argument to setElementAttributes.
        documentModifier.setElementAttributes(imageElement, attributes, Arrays.asList(HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT));
      } catch (Throwable e) {
        LOG.debug("Unable to transform image", e);
      }
    }
  }

  /**
   * Scales the image to the given size, then writes it through ImageFileStore and returns the
   * resulting file.
   */
  public final File resampleImage(String imageUrl, Image image, int width, int height, boolean save) {
     File tempFile;
          String extension = ImageFileStore.extensionOf(imageUrl);
          image = scaleImage(image, width, height, extension);
          // save selects ImageFileStore.save; otherwise saveCached is used.
          if (save) {
                tempFile = imageFileStore.save(imageUrl, image, textPane);
            } else {
                tempFile = imageFileStore.saveCached(imageUrl, image, textPane);
            }
            // Cleared after writing, so a later load of this URL does not get a stale cached
            // image.
            ImageCacheUtils.clearCache();
            return tempFile;
    }

    /**
     * Returns the scaled image, or the untouched input when scaling runs out of memory twice.
     */
    private Image scaleImage(Image image,
                             int desiredWidth,
                             int desiredHeight,
                             String imageType) {
      try {
        BufferedImage bufferedImage = BufferedImageUtils.toBufferedImage(image, textPane, imageType);
        BiFunction<BufferedImage, JTextPane, BufferedImage> scaleTransform =
            ImageScaler.createTransform(desiredWidth, desiredHeight, imageType);

        return applyTransform(bufferedImage, scaleTransform, textPane);
      } catch (OutOfMemoryError e) {
        LOG.error("Unable to resize image, out of memory", e);
        return image;
      }
    }
}
