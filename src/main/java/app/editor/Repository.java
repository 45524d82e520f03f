/*
 * Holds one repository's location and descriptive metadata as immutable fields. The constructor
 * stores every argument as given and only logs a warning when the default directory looks absolute
 * or outside the base. getDirectoryUrl resolves that directory against the base URL, and
 * groupExtractor lets callers map a repository to its group.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;

public class Repository {
    /**
     * Used only by the constructor to warn about a suspect default directory.
     */
    private static final Log log = LogFactory.getLog(Repository.class);
    
    // ================================ FIELDS ================================
    
    private final URL url;
    
    /**
     * Expected to be relative to url; null or empty means url itself is the directory.
     */
    private final String defaultDir;
    
    private final String name;
    
    private final String description;
    
    private final String vendor;
    
    private final String group;
    
    private final String version;
    
    private final boolean enabled;
    
    /**
     * Just calls getGroup, so a null group is returned as null.
     */
    public static final Function<Repository, String> groupExtractor = new Function<Repository, String>() {
        @Override
        public final String apply(final Repository r) {
            return r.getGroup();
        }
    };
    
    // ========================= INSTANCE CONSTRUCTORS =========================
    
    public Repository(final URL url, final String defaultDir, final String name, final String group, final String version,
            final boolean enabled, final String description, final String vendor) {
        this.url = url;
        if ((defaultDir != null) && 
                (defaultDir.startsWith("/") || defaultDir.startsWith("..") || (defaultDir.indexOf(':') >= 0))) {
            Repository.log.warn("Default dir should be relative, the default of (" + defaultDir + 
                    ") for the repository named (" + name + ") looks suspect.");
        }
        this.defaultDir = defaultDir;
        this.name = name;
        this.group = group;
        this.version = version;
        this.enabled = enabled;
        this.description = description;
        this.vendor = vendor;
    }
    
    // ========================= BUSINESS METHODS =========================
    
    public final URL getUrl() {
        return this.url;
    }
    
    public final URL getDirectoryUrl() throws MalformedURLException {
        if ((this.defaultDir == null) || this.defaultDir.isEmpty()) {
            return this.url;
        } else {
            return new URL(this.url, this.defaultDir);
        }
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final String getDescription() {
        return this.description;
    }
    
    public final String getVendor() {
        return this.vendor;
    }
    
    public final String getGroup() {
        return this.group;
    }
    
    public final String getVersion() {
        return this.version;
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    @Override
    public String toString() {
        // Returns the name alone, so anything rendering repositories through toString shows only
        // the name.
        return this.name;
    }
}
