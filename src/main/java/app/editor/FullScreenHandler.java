/*
 * Optional capability that switches a window into full-screen mode.
 */
package app.editor;

import java.awt.Window;

public interface FullScreenHandler
    extends FeatureSupport
{

    public abstract void enableFullScreen(Window window);
}
