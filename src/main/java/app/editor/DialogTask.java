/*
 * Runs compute() behind a modal progress dialog and hands its result back to the caller. execute()
 * blocks until the dialog closes, and the dialog closes only after the task has finished, so the
 * captured outcome is already set when it is read. A thrown exception goes to the default error
 * handler instead of being returned as a value.
 */
package app.editor;

import java.awt.Component;
import java.io.File;

public abstract class DialogTask<T> {
    private final ProgressDialog dialog;
    private final Supplier<T> resultSupplier = new Supplier<T>() {
        @Override
        public T get() { return compute(); }
    };

    public abstract T compute();

    public DialogTask(Component parentComponent, String message) {
        dialog = new ProgressDialog(parentComponent, message);
    }

    public final T execute() {
        Cell<Either<Throwable, T>> result = Cell.empty();
        dialog.executeThenClose(new SideEffect() {
            @Override
            public void runEffect() { 
                result.set(ExceptionHandling.catching(resultSupplier)); 
            }
        });
        return result.get().fold(
                Errors.defaultHandler(),
                Functions2.identity()
        );
    }

    public final void setMessage(String message) {
        dialog.setMessage(message);
    }

    /**
     * A null file is formatted as an empty name.
     */
    public static String fileDisplayName(File file) {
        String name = file != null ? file.getName() : "";
        String nameFinal = name;
        return DisplayNames.format(nameFinal);
    }
}
