package app.editor;

/**
 * Runs actions and suppliers, handing any {@link OutOfMemoryError} to an
 * error handler instead of letting it propagate.
 */
public final class SafeExecution {

	/**
	 * The logging handler is picked or overridden by ErrorReporting.errorHandler through
	 * DefaultConsumer.orDefault. This is settled once, when the class initialises.
	 */
	private static final Consumer<Throwable> ERROR_LOGGER = DefaultConsumer.orDefault(
			ErrorLogger.LOGGING_ERROR_HANDLER
	  , ErrorReporting.errorHandler
	);
	
	/**
	 * Wraps the supplier so that an {@link OutOfMemoryError} thrown by it is
	 * reported and {@code null} is returned.
	 */
	
	public static <A> Supplier<A> wrapSupplier( 
		final Supplier<A> runnable
	) {
	  return 
	  	new Supplier<A>() {
			@Override
			public final A get() {
				// An OutOfMemoryError inside the supplier makes this return null, so callers must
				// handle a null result.
				return callSafely(runnable);
			}
		};
	}

	public static SideEffect wrapAction(
		final SideEffect runnable
	) {
		return 
			new SideEffect() {
				@Override
				public final void runEffect() {
					runActionSafely(runnable);
				}
			};
	}

	public static <A> A callSafely(
		final Supplier<A> action
	) {
		return callOrElse(action, ERROR_LOGGER);
	}

	public static void runOrElse(final SideEffect action, final SideEffect elseAction) {
		// Only OutOfMemoryError is caught. Other errors and runtime exceptions still propagate,
		// and the fallback action is not given the error.
		try {
			action.runEffect();
		} catch (OutOfMemoryError oom) {
			elseAction.runEffect();
		}
	}

	public static <A> A callOrElse(final Supplier<A> action, final Consumer<Throwable> elseAction) {
		try {
			return action.get();
		} catch (OutOfMemoryError oom) {
			elseAction.apply(oom);
			// Null marks failure. It cannot be told apart from a supplier that returned null
			// itself.
			return null;
		}
	}

	/**
	 * Checked exceptions of type T pass through untouched, and only OutOfMemoryError is swallowed.
	 */
	public static <T extends Throwable> void runThrowingSafely(final ThrowingRunnable<T> action) throws T {
		try {
			action.run();
		} catch (OutOfMemoryError oom) {
			ERROR_LOGGER.apply(oom);
		}
	}

	public static void runActionSafely(final SideEffect action) {
		try {
			action.runEffect();
		} catch (OutOfMemoryError oom) {
			ERROR_LOGGER.apply(oom);
		}
	}
}
