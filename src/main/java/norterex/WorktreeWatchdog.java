package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Rescans a worktree root a while after its admin directory changed, once for a burst of changes.
 */
final class WorktreeWatchdog {
    @NotNull
    private final WorktreeManager manager;
    private final int delayMs;
    private final boolean immediate;
    @NotNull
    private final CallbackExecutor owner;
    @NotNull
    private final RootEntry entry;
    private final AtomicBoolean pending = new AtomicBoolean();

    WorktreeWatchdog(@NotNull WorktreeManager manager, int delayMs, boolean immediate, @NotNull CallbackExecutor owner,
                     @NotNull RootEntry entry) {
        this.manager = manager;
        this.delayMs = delayMs;
        this.immediate = immediate;
        this.owner = owner;
        this.entry = entry;
    }

    /** May be called from any thread; the scan starts on the UI thread. */
    void schedule() {
        if (!pending.compareAndSet(false, true)) {
            return;
        }
        UiThread.asyncExec(() -> Display.getCurrent().timerExec(immediate ? 0 : delayMs, this::fire), owner);
    }

    private void fire() {
        pending.set(false);
        if (!owner.isDisposed()) {
            manager.startScan(entry);
        }
    }
}
