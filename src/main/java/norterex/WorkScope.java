package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The background work of a window: its queues stop taking work when the window is closed.
 */
public final class WorkScope {
    @NotNull
    private final String name;
    private final List<WorkQueue> queues = new CopyOnWriteArrayList<>();
    private volatile boolean cancelled;

    public WorkScope(@NotNull String name) {
        this.name = name;
    }

    public void bindTo(@NotNull Shell shell) {
        shell.addDisposeListener(e -> cancel());
    }

    /** A queue that runs up to {@code threads} jobs at once. */
    @NotNull
    public WorkQueue createQueue(int threads) {
        final WorkQueue queue = new WorkQueue(name + "-" + (queues.size() + 1), threads);
        queues.add(queue);
        if (cancelled) {
            queue.cancel();
        }
        return queue;
    }

    private void cancel() {
        cancelled = true;
        for (WorkQueue queue : queues) {
            queue.cancel();
        }
    }
}
