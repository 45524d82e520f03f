/*
 * Takes a height event and passes it, as the only argument, to the owning action's applet through
 * callJavaScript under the action's name.
 */
package app.editor;

import java.util.Collections;

final class HeightCallbackListener extends Consumer
{
    private HeightMonitorAction owner;

    HeightCallbackListener(HeightMonitorAction monitorAction) {
        owner = monitorAction;
    }

    @Override
    public final void consume(final Object eventObj) {
        Integer height = (Integer) eventObj;
        owner.applet.callJavaScript(owner.name, Collections.<Object>singletonList(height));
    }
}
