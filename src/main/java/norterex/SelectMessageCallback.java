/*
 * Background task that passes the dialog's message to the stored consumer when run, reading the
 * message at run time rather than when the task is built.
 */
package norterex;

import java.util.function.Consumer;

class SelectMessageCallback extends BackgroundTask {
    SelectMessageCallback(final SelectMessageLauncher bars, final Consumer callback, final SelectFromLogDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    protected void run() {
        this.callback.accept(this.dialog.getMessage());
    }

    final Consumer callback;
    final SelectFromLogDialog dialog;
}
