package app.editor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/** Runs tasks later on one background thread, in the order they were scheduled. */
public final class TaskScheduler {

  private static final Log log = LogFactory.getLog(TaskScheduler.class);

  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
    final Thread thread = new Thread(runnable, "TaskScheduler");
    // As a daemon thread it does not keep the JVM alive, so tasks still queued at exit never run.
    thread.setDaemon(true);
    return thread;
  });

  private TaskScheduler() {
  }

  /**
   * Queues the task; the effect returned runs it at once if it has not started yet, else waits
   * for it to finish.
   */
  public static SideEffect schedule(final Effect task) {
    final FutureTask<Unit> future = new FutureTask<Unit>(() -> {
      try {
        task.runEffect();
      } catch (final RuntimeException | Error e) {
        log.error("Scheduled task failed.", e);
      }
    }, Unit.INSTANCE);
    EXECUTOR.execute(future);
    return new SideEffect() {
      @Override
      public void runEffect() {
        // FutureTask.run does nothing once the task has started or finished, so the task runs
        // once, on whichever thread reaches it first.
        future.run();
        try {
          // Blocks until a run that began on the background thread is done.
          future.get();
        } catch (final InterruptedException e) {
          // Restores the interrupt flag and returns without waiting.
          Thread.currentThread().interrupt();
        } catch (final ExecutionException e) {
          log.error("Scheduled task failed.", e);
        }
      }
    };
  }

  public static SideEffect schedule(final Runnable task) {
    return schedule(new SideEffect() {
      @Override
      public void runEffect() {
        task.run();
      }
    });
  }

  public static void submit(final Effect task) {
    // The returned effect is dropped, unlike with schedule.
    schedule(task);
  }
}
