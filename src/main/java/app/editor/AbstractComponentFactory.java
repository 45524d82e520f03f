package app.editor;

/** Runs the tasks that build components, one after another on the Swing event thread. */
public final class AbstractComponentFactory {
  private AbstractComponentFactory() {
  }

  public static void execute(final Effect task) {
    // Only hands the task on; SwingTasks does the ordering and threading the class comment
    // describes.
    SwingTasks.runLater(task);
  }
}
