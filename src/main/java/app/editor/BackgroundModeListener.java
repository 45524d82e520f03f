/*
 * Answers background-mode requests by snapshotting the editor component. The listener paints the
 * component into an image, encodes it as PNG text and broadcasts a new event that carries the
 * request's fields plus the image and its size.
 */
package app.editor;

import com.lorvoria.editlive.common.EventChecks;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public final class BackgroundModeListener {
    public static EventListener createBackgroundModeListener(final Supplier<Component> supplyEditorComponent,
                                                             final Supplier<TextEventBroadcaster> supplyBroadcaster) {
        return new EventListener() {
            public void raiseEvent(final TextEvent evt) {
                // Only valid events whose extra string starts with setBackgroundMode are handled;
                // others pass through without being marked handled.
                final boolean isCorrectEvent = EventChecks.isValid(evt) && evt.getExtraString().startsWith("setBackgroundMode");
                if (isCorrectEvent) {
                    final Component component = supplyEditorComponent.get();
                    final TextEventBroadcaster broadcaster = supplyBroadcaster.get();

                    final PipeDelimitedArgs args = PipeDelimitedArgs.parse(evt.getExtraString());
                    // The image matches the component's current size; a zero width or height makes
                    // the BufferedImage constructor throw.
                    final BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
                    component.paint(image.getGraphics());
                    final String contents = new String(ByteEncoder.encode(ImageUtils.encodeImage((RenderedImage) image, "png")));
                    final String extraForEvent = EventBuilder.build(args.editorId, args.backgroundColor, contents, image.getWidth(), image.getHeight(), args.extra);

                    broadcaster.broadcastEvent(EventFactory.createEvent(338, extraForEvent));
                    // The event is marked handled only after the reply event has been broadcast.
                    evt.setHandled(true);
                }
            }
        };
    }
}
