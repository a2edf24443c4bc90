/*
 * Drives the task bar button of a window: create looks up the item of the shell, falling back to
 * the application's item, and the setters change its progress only while that item exists and is
 * not disposed. Without a system task bar every call does nothing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the progress of a window on its button in the system's task bar.
 */
final class TaskbarProgress {
    @Nullable
    private final TaskItem item;

    private TaskbarProgress(@Nullable TaskItem item) {
        this.item = item;
    }

    @NotNull
    static TaskbarProgress create(@NotNull Shell shell) {
        final TaskBar taskBar = shell.getDisplay().getSystemTaskBar();
        TaskItem item = null;
        if (taskBar != null) {
            item = taskBar.getItem(shell);
            // SWT returns the application's item for a null shell, used when the window has no
            // item of its own.
            if (item == null) {
                item = taskBar.getItem(null);
            }
        }
        return new TaskbarProgress(item);
    }

    void reset() {
        setState(SWT.DEFAULT);
    }

    void setIndeterminate() {
        setState(SWT.INDETERMINATE);
    }

    void setPercent(int percent) {
        if (item != null && !item.isDisposed()) {
            // The state is set to normal before the value, so a bar left indeterminate or reset
            // shows the percentage.
            item.setProgressState(SWT.NORMAL);
            item.setProgress(percent);
        }
    }

    private void setState(int state) {
        if (item != null && !item.isDisposed()) {
            item.setProgressState(state);
        }
    }
}
