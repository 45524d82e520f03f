/*
 * Background task, scheduled by AsyncImageLoader.getImageAsync, that loads one image through the
 * loader's cached getImage. It waits on the image with ImageUtils.waitForImage and passes the
 * image and an error flag to AsyncImageLoader.notifyImageLoaded. Loads of the same URL are
 * serialized by locking on its interned external form.
 */
package app.editor;

import com.lorvoria.editlive.http.manager.image.ImageCallback;

import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

/**
     * Loads an image in the background and reports the result to the callback.
     */
    final class HttpImageLoadTask extends SideEffect {
        private AsyncImageLoader loader;
        private ImageCallback callback;
        private URL url;

        HttpImageLoadTask(AsyncImageLoader loader, URL url, ImageCallback callback) {
            this.loader = loader;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public final void runEffect() {
            boolean error = false;
            Image image = null;

            final URL u = url;

            if (u != null) {
                // Interning makes equal URL strings share one lock object in the JVM, so two tasks
                // for the same URL run one after the other, and the second can then be served from
                // the cache.
                synchronized (u.toExternalForm().intern()) {
                    try {
                        image = loader.getImage(u);
                        final MediaTracker tracker = ImageUtils.waitForImage(image);

                        if (tracker != null) {
                            error = tracker.isErrorAny();
                        }

                        if (error) {
                            // A MediaTracker error drops the image, so the callback receives null
                            // with error true.
                            image = null;
                        }
                    } catch (final Throwable e) {
                        FatalErrors.rethrowIfFatal(e);
                        // Happens when the applet is shutting down
                        if (e instanceof IllegalStateException && e.getMessage() != null
                                && e.getMessage().contains("forbid thread creation in disposed TG")) {
                            AsyncImageLoader.log.debug("Image downloaded successfully, but ThreadGroup has been disposed. Applet is likely shutting down.");
                            // Returns without notifying the callback.
                            return;
                        }
                        AsyncImageLoader.log.debug("Unable to download image", e);
                    }
                }
            }

            // Also reached for a null URL or after a logged exception, with error left false in
            // both cases.
            AsyncImageLoader.notifyImageLoaded(callback, image, error);
        }
    }
