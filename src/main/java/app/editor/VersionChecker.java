/*
 * Answers runtime and operating system questions, returning fixed answers for the Java 4, 5 and 6
 * checks and asking Platform, with the environment editor, for the rest. Plugin checks compare the
 * running editor version with the required one part by part and log an error when it falls short.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.version.VersionManager;

/**
 * Reports the Java runtime and operating system versions, and checks the editor version required by plugins.
 */
public final class VersionChecker implements VersionManager {
    /**
     * The logger is named after VersionManager, not after this class.
     */
    private static final Log log = LogFactory.getLog(VersionManager.class);

    private final Editor environment;

    public VersionChecker(final Editor environment) {
        this.environment = environment;
    }

    /**
     * Fixed false because every runtime is treated as Java 6 or later, as isJava6OrAbove shows.
     */
    @Override
    public final boolean isJava4() {
        return false;
    }

    @Override
    public final boolean isJava5() {
        return false;
    }

    @Override
    public final boolean isJava6() {
        return Platform.isJava6(environment);
    }

    @Override
    public final boolean isJava7() {
        return Platform.isJava7(environment);
    }

    /**
     * Fixed true for Java 4, 5 and 6; only the Java 7 check asks Platform.
     */
    @Override
    public final boolean isJava4OrAbove() {
        return true;
    }

    @Override
    public final boolean isJava5OrAbove() {
        return true;
    }

    @Override
    public final boolean isJava6OrAbove() {
        return true;
    }

    @Override
    public final boolean isJava7OrAbove() {
        return Platform.isJava7OrAbove(environment);
    }

    @Override
    public final boolean isWindows() {
        return Platform.isWindows(environment);
    }

    @Override
    public final boolean isVistaOrHigher() {
        return Platform.isVistaOrHigher(environment);
    }

    @Override
    public final boolean isMac() {
        return Platform.isMac(environment);
    }

    @Override
    public final boolean isMacOsX5OrAbove() {
        return Platform.isMacOsX5OrAbove(environment);
    }

    @Override
    public final boolean isMacOsX6OrAbove() {
        return Platform.isMacOsX6OrAbove(environment);
    }

    @Override
    public final boolean isVersionRightForPlugin(final String requiredVersion, final String pluginName) {
        // ELJBean.getVersion supplies the running editor version.
        final boolean result = isVersionAtLeast(ELJBean.getVersion(), requiredVersion);
        if(!result) {
            log.error("EditLive! version is not greater than the required version " + requiredVersion + " for plugin " + pluginName);
        }

        return result;
    }

    private static boolean isVersionAtLeast(String current, String required) {
        // Development builds pass every requirement.
        if(Platform.isDevelopmentVersion(current)) return true;
        
        // split takes a regex, so the dot is escaped; "3.2.1" becomes the parts 3, 2 and 1.
        final String[] currentParts = current.split("\\.");
        final String[] requiredParts = required.split("\\.");

        // Only the required parts are walked, and a part missing from the current version
        // counts as zero.
        for(int i = 0; i < requiredParts.length; i++) {
            // Current 3.2 against required 3.2.1: 3 equals 3, 2 equals 2, and the missing third
            // part counts as 0, which is less than 1, so the check fails.
            final int currentPart, requiredPart;
            try {
                currentPart = i < currentParts.length ? Integer.valueOf(currentParts[i]) : 0;
                requiredPart = Integer.valueOf(requiredParts[i]);
                if(currentPart < requiredPart) return false;
            } catch(NumberFormatException e) {
                log.debug(required + " is not a number, returning false for version check");
                return false;
            }

            // The first larger part decides and later parts go unread, so 4.0 meets a 3.9
            // requirement.
            if(currentPart > requiredPart) return true;
        }

        // All required parts equal means the version is enough; extra current parts are never
        // read, so 3.2.1 meets 3.2.
        return true;
    }
}
