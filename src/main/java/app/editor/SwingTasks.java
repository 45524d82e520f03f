package app.editor;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/** Runs tasks on the Swing event thread, queued or waited for. */
public final class SwingTasks {

  private SwingTasks() {
  }

  /** Queues the effect on the event thread, behind the events already queued. */
  public static void run(final Effect effect) {
    // Always queued, even on the event thread, so the effect runs after the current event
    // finishes.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        effect.runEffect();
      }
    });
  }

  public static void invokeLater(final Effect effect) {
    run(effect);
  }

  public static void runLater(final Effect effect) {
    run(effect);
  }

  /** Runs the effect at once when on the event thread, else queues it there. */
  public static void runOnEventThread(final Effect effect) {
    // On the event thread the effect runs at once, ahead of any queued events.
    if (SwingUtilities.isEventDispatchThread()) {
      effect.runEffect();
    } else {
      run(effect);
    }
  }

  /** Runs the effect on the event thread and returns when it has finished. */
  public static void invokeAndWait(final Effect effect)
      throws InterruptedException, InvocationTargetException {
    // SwingUtilities.invokeAndWait throws an Error when called on the event thread, so the effect
    // runs directly there.
    if (SwingUtilities.isEventDispatchThread()) {
      effect.runEffect();
    } else {
      SwingUtilities.invokeAndWait(new Runnable() {
        @Override
        public void run() {
          effect.runEffect();
        }
      });
    }
  }

  /** Computes the value on the event thread, waiting for it; a failure there is rethrown here. */
  public static <T> T call(final Supplier<T> supplier) {
    if (SwingUtilities.isEventDispatchThread()) {
      return supplier.get();
    }
    // A one-element array carries the value out, since the Runnable cannot assign to a local
    // variable.
    final Object[] result = new Object[1];
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        @Override
        public void run() {
          result[0] = supplier.get();
        }
      });
    } catch (final InterruptedException e) {
      // The interrupt flag is restored before throwing, so callers further up still see it.
      Thread.currentThread().interrupt();
      throw new IllegalStateException(e);
    } catch (final InvocationTargetException e) {
      final Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      // Any other throwable is wrapped, since call declares no checked exceptions.
      throw new IllegalStateException(cause);
    }
    @SuppressWarnings("unchecked")
    final T value = (T) result[0];
    return value;
  }

  /** As call, for suppliers whose value type the caller names. */
  @SuppressWarnings("unchecked")
  public static <T> T callOnEdt(final Supplier<?> supplier) {
    // The cast is unchecked: a value of another type fails only where the caller uses it.
    return (T) call(supplier);
  }

  /**
   * The effect made to be queued on the event thread whoever calls it, so one called while Swing
   * lays out (e.g. from revalidate) runs after that layout.
   */
  public static SideEffect wrapEffect(final Effect effect) {
    return new SideEffect() {
      @Override
      public void runEffect() {
        run(effect);
      }
    };
  }

  /** The consumer made to run on the event thread whoever calls it. */
  public static <A> Consumer<A> wrapConsumer(final Consumer<A> consumer) {
    return new Consumer<A>() {
      @Override
      public void consume(final A value) {
        // Called on the event thread, the consumer runs before consume returns; called elsewhere,
        // it is queued.
        runOnEventThread(new SideEffect() {
          @Override
          public void runEffect() {
            consumer.consume(value);
          }
        });
      }
    };
  }
}
