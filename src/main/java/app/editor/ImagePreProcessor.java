/*
 * Shrinks a local image chosen for insertion so it fits the configured width and height limits;
 * otherwise the file comes back unchanged. processLocalImage reads both limits through limit,
 * loads the image through the HTTP image manager and works out one scale factor for both sides. It
 * passes the new size to the resampler built in the constructor, whose returned file replaces the
 * original. Every failure path returns the original file.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Image;
import java.io.File;

/**
 * The image editor's step for local images chosen for insertion: an image larger than the
 * mediaSettings/images maxWidth or maxHeight setting is resampled to fit, keeping its shape; the
 * copy goes into the cache folder. Without those settings the file is kept as it is.
 */
public final class ImagePreProcessor implements PreProcessor {

  private static final Log LOG = LogFactory.getLog(ImagePreProcessor.class);

  private final ConfigItem config;
  private final HttpImageManager images;
  private final ImageResampler resampler;

  public ImagePreProcessor(final ConfigItem config, final HttpImageManager images, final DocumentModifier modifier,
      final DocumentManager documents, final LorvoriaEditorPane pane, final ImageManager imageManager,
      final CacheManager cache) {
    this.config = config;
    this.images = images;
    this.resampler = new ImageResampler(pane, modifier, documents, imageManager, cache);
  }

  @Override
  public File processLocalImage(final File file) {
    // Both limits are read on each call, so a changed setting applies to the next image; when
    // neither is positive there is nothing to do.
    final int maxWidth = limit("maxWidth");
    final int maxHeight = limit("maxHeight");
    if (maxWidth <= 0 && maxHeight <= 0) {
      return file;
    }
    try {
      final Image image = images.getImage(file.toURI().toURL());
      if (image == null) {
        return file;
      }
      ImageUtils.waitForImage(image);
      final int width = image.getWidth(null);
      final int height = image.getHeight(null);
      // One factor keeps the shape: 4000x3000 with maxWidth 1000 and maxHeight 500 gives 0.25
      // first, but 3000 * 0.25 = 750 still exceeds 500, so the factor becomes 500/3000, about
      // 0.167, giving 667x500.
      double scale = 1;
      if (maxWidth > 0 && width > maxWidth) {
        scale = (double) maxWidth / width;
      }
      if (maxHeight > 0 && height * scale > maxHeight) {
        scale = (double) maxHeight / height;
      }
      // A negative width means the size is still unknown; a factor of 1 means the image already
      // fits, so it is never enlarged.
      if (width <= 0 || scale >= 1) {
        return file;
      }
      return resampler.resampleImage(file.toURI().toString(), image, Math.max(1, (int) Math.round(width * scale)),
          Math.max(1, (int) Math.round(height * scale)), false);
    } catch (final Exception e) {
      LOG.error("Unable to resample local image " + file, e);
      return file;
    }
  }

  private int limit(final String name) {
    // A missing config level gives 0, which processLocalImage treats as no limit.
    final ConfigItem media = config == null ? null : config.getFirstChildItem("mediaSettings");
    final ConfigItem imagesItem = media == null ? null : media.getFirstChildItem("images");
    return imagesItem == null ? 0 : Numbers.intOr(String.valueOf(imagesItem.getSetting(name)).trim(), 0);
  }
}
