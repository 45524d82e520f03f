/*
 * Installs the height monitor when the action runs, passing the applet as the monitored container
 * and reporting heights through a HeightCallbackListener.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.EditorHolder;

final class HeightMonitorAction extends SideEffect
{
    /**
     * Package-visible, with name, so HeightCallbackListener can call JavaScript on this applet
     * under this name.
     */
    final EditorApplet applet;
    private EditorHolder editorHolder;
    private EditorContext context;
    final String name;

    HeightMonitorAction(final EditorApplet applet, final EditorHolder editorHolder, final EditorContext context, final String name) {
        this.applet = applet;
        this.editorHolder = editorHolder;
        this.context = context;
        this.name = name;
    }

    @Override
    public final void runEffect() {
        HeightMonitor.installHeightMonitor(applet, editorHolder, context, new HeightCallbackListener(this));
    }
}
