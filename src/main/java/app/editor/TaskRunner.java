package app.editor;

/** Hands tasks to the background thread, so the caller does not wait for them. */
public final class TaskRunner {

  private TaskRunner() {
  }

  public static void run(final SideEffect task) {
    // The returned effect is dropped, so the caller can neither wait for the task nor run it
    // early.
    TaskScheduler.schedule(task);
  }
}
