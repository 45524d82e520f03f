package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Utility responsible for logging errors.
 *
 */
public class ErrorLogger {
	private static final Log LOG = LogFactory.getLog(ErrorLogger.class);
	
	/**
	 * `private` to prevent instantiation
	 */
	private ErrorLogger() {
		super();
	}
	
	/**
	 * Consumes the given Throwable and logs it.
	 */
	public static final Consumer<Throwable> LOGGING_ERROR_HANDLER = 
		new Consumer<Throwable>() {
			@Override
			public final void consume(final Throwable error) {
				// Every throwable is logged at error level with its stack trace under one fixed
				// message.
				LOG.error("Error", error);
			}
		};

	/**
	 * Consumes a Throwable by logging it at error level with the given message.
	 */
	public static Consumer<Throwable> withMessage(final Log log, final String message) {
		return new Consumer<Throwable>() {
			@Override
			public void consume(final Throwable error) {
				log.error(message, error);
			}
		};
	}
}
