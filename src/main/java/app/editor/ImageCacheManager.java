/*
 * Connects the editor's cache interface to the shared ImageCache and the cache directories. It
 * lets callers add images under a URL, check whether a URL has a cached object, and read that
 * object back. IOExceptions from the cache are rethrown as unchecked RuntimeExceptions.
 */
package app.editor;

import com.lorvoria.cache.CacheDirectories;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ImageCache;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Image cache manager backed by the shared image cache.
 */
public final class ImageCacheManager implements CacheManager {

    /**
     * The shared instance is captured once per manager.
     */
    private final ImageCache cache = ImageCache.getInstance();

    @Override
    public File getCacheDir() {
        // This returns null when no cache directory is available.
        return CacheDirectories.cacheDir().orElse((File) null);
    }

    @Override
    public File getLorvoriaDir() {
        return CacheDirectories.dataDir().orElse((File) null);
    }

    @Override
    public void addTemporaryImage(RenderedImage image, URL location) {
        // Only a RenderedImage that is also an AWT Image, such as a BufferedImage, can be stored.
        // Any other kind throws.
        if (image instanceof Image) {
            addTemporaryImage2((Image) image, location);
            return;
        }
        throw new RuntimeException("Image data is not an image");
    }

    @Override
    public void addTemporaryImage2(Image image, URL location) {
        cache.addImage(image, location);
    }

    @Override
    public boolean isCached(URL url) {
        CachedItem item = cache.get(url);
        try {
            // A URL counts as cached only if an item exists and its object is not null.
            return !(item == null || item.getObject() == null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object getDataFromCache(URL url) {
        CachedItem item = cache.get(url);
        if (item != null) {
            try {
                return item.getObject();
            } catch (IOException e) {
                throw new RuntimeException("Error retrieving object from cache", e);
            }
        } else {
            // A missing entry gives null. An entry whose object is null also gives null, so
            // callers cannot tell the two cases apart.
            return null;
        }
    }

}
