package app.editor;

import com.lorvoria.editlive.common.CrashListener;

/**
 * Helper for crash-notifiers.
 * 
 * Useful for notifying listeners of crashes.
 *
 */
public final class CrashNotifier {
	
	/**
	 * A `BiConsumer` used to notify `crashed()` on the appropriate listeners.
	 */
	public static final BiConsumer<CrashListener, Unit> CRASH_NOTIFIER = new BiConsumer<CrashListener, Unit>() {
			@Override
			public final void consume(final CrashListener listener, final Unit ignored) {
				// The Unit argument carries nothing. It exists only to fit the BiConsumer shape.
				listener.crashed();
			}
	};
 }
