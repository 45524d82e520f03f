/*
 * Tracks the design pane's preferred height and reports to a consumer the total height the
 * container needs. installHeightMonitor turns off the vertical scroll bar, waits until the
 * container is sized, then hooks a check into the pane's size listeners, the context's change
 * listeners and the holder's pending edits. The check keeps the last preferred height in a shared
 * cell and reports only when it changes. createHeightMonitorAction packages this as a SideEffect
 * that reports heights to JavaScript.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.EditorHolder;
import com.lorvoria.editlive.java2.editor.EditorPane;

import java.awt.Container;

import javax.swing.JScrollPane;

/**
 * Reports the preferred height of the editor to a consumer.
 */
public final class HeightMonitor {
    private static final Log log = LogFactory.getLog(HeightMonitor.class);

    private HeightMonitor() {}

    public static void installHeightMonitor(final Container container, final EditorHolder editorHolder, final EditorContext context, final Consumer<Integer> heightConsumer) {
        log.debug("Installing height monitor");
        final EditorPane editorPane = editorHolder.getEditorPane();
        final JScrollPane scrollPane = editorPane.getDesignScroll();
        // Set before the layout reset, so the design pane is laid out again without a vertical
        // scroll bar.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        editorPane.getDesignPane().resetLayout();

        // Starts at zero, so the first nonzero measurement counts as a change and gets reported.
        final Cell lastHeight = Cell.of(0);

        final SideEffect heightUpdate = new SideEffect() {
            @Override
            public final void runEffect() {
                if(container.getHeight() == 2) return; // container has not been sized yet

                // Adds the space the container uses outside the viewport; a preferred height of
                // 300 in a 420 px container with a 400 px viewport reports 320.
                final int height = ((Integer) lastHeight.get()).intValue() + (container.getHeight() - scrollPane.getViewport().getHeight());
                heightConsumer.consume(height);
            }
        };

        final SideEffect heightCheck = SwingTasks.wrapEffect(new SideEffect() {
            @Override
            public final void runEffect() {
                if(container.getHeight() == 2) return; // container has not been sized yet

                final int previousHeight = (Integer) lastHeight.get();
                final int newHeight = editorPane.getDesignPane().getPreferredSize().height;

                // An unchanged height sends nothing, and a negative one is ignored.
                if(previousHeight != newHeight && newHeight >= 0) {
                    lastHeight.set(Integer.valueOf(newHeight));
                    heightUpdate.runEffect();
                }
            }
        });

        SwingTasks.invokeLater(new SideEffect() {
            @Override
            public final void runEffect() {
                if(container.getHeight() == 2) { // container has not been sized yet, try again later
                    // Requeues this same task, so it retries on later event-queue passes until the
                    // container has another height.
                    SwingTasks.invokeLater(this);
                    return;
                }
                // One check runs at once so the first height is reported before any listener
                // fires.
                heightCheck.runEffect();
                editorPane.getDesignPane().sizeListeners.add(heightCheck);
                context.changeListeners.add(DefaultConsumer.of(heightCheck));
                // Pending edits rerun only the report with the stored height, without measuring
                // again.
                editorHolder.pendingEdit.add(SwingTasks.wrapEffect(heightUpdate));
            }
        });
    }

    public static SideEffect createHeightMonitorAction(final String name, final EditorApplet applet, final EditorHolder editorHolder, final EditorContext context) {
        return new HeightMonitorAction(applet, editorHolder, context, name);
    }
}
