/*
 * Provides full-screen support through a method found by reflection. The static block looks the
 * method up only on macOS 10.7 or later with a runtime version of at least 27; otherwise the field
 * stays null. isAvailable reports whether the lookup succeeded, and enableFullScreen, which needs
 * isAvailable to be true, invokes the method statically with the window and true.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Window;
import java.lang.reflect.Method;

public final class MacFullScreenSupport
    implements FullScreenHandler
{
    private static final Log log = LogFactory.getLog(MacFullScreenSupport.class);
    private static final Method fullScreenMethod;

    public MacFullScreenSupport()
    {
    }

    @Override
    public final boolean isAvailable()
    {
        return fullScreenMethod != null;
    }

    @Override
    public final void enableFullScreen(Window window)
    {
        try {
            fullScreenMethod.invoke(null, new Object[] {
                window, Boolean.valueOf(true)
            });
        } catch (Exception exception) {
            // Reflection wraps the target's exceptions, so the cause is checked for fatal errors
            // first; any other failure is only logged at debug level.
            FatalErrors.rethrowIfFatal(exception.getCause());
            log.debug("Unable to set full screen mode for OS X 10.7", exception);
        }
    }

    static 
    {
        PlatformInfo platform = PlatformDetector.detect();
        fullScreenMethod = platform.osType == OsType.MAC && platform.osVersion.isAtLeast(10, 7) && platform.runtimeVersion.isAtLeast(27) ? Reflection.findMethod("com.apple.eawt.FullScreenUtilities", "setWindowCanFullScreen", java.awt.Window.class, Boolean.TYPE) : null;
    }
}
