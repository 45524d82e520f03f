package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Maintains a cache of the class loaders created so far, keyed by URL.
 */
public class ClassLoaderCache {
    private static final Log log = LogFactory.getLog(ClassLoaderCache.class);
    /**
     * Static, so every instance shares the cache. This means one loader per URL across all
     * managers, guarded by the map's own lock so calls through every instance are serialised.
     */
    private static final Map<URL, JarClassLoader> loaders = new HashMap<URL, JarClassLoader>(10);

    public final synchronized ClassLoader getClassLoader2(URL url) {
        return getLoader(url, false);
    }

    /**
     * initialiseMain applies only when the loader is first created. A cached loader is returned as
     * is, whatever the flag.
     */
    public final synchronized JarClassLoader getLoader(URL url, boolean initialiseMain) {
        synchronized (loaders) {
            JarClassLoader classLoader = loaders.get(url);
            if (classLoader == null) {
                log.debug("creating Class loader for: " + url);
                classLoader = new JarClassLoader(url, getClass().getClassLoader());
                classLoader.configure(initialiseMain);
                loaders.put(url, classLoader);
            }
            return classLoader;
        }
    }
}
