package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Guards an object that belongs to one thread: reports use after it was closed and use from the wrong thread.
 */
public final class ThreadGuard implements AccessGuard {
    @Nullable
    private final Object owner;
    @NotNull
    private final Thread thread;
    /**
     * Volatile, so a close from another thread is seen by the owning thread's next check.
     */
    private volatile boolean closed;

    public ThreadGuard(@Nullable Object owner, @NotNull Thread thread) {
        this.owner = owner;
        this.thread = thread;
    }

    /** Checks that the guarded object may still be used. */
    public void run() {
        // After markClosed every check throws, from any thread; closing cannot be undone.
        if (closed) {
            throw new IllegalStateException(owner + " has been closed");
        }
    }

    public void markClosed() {
        closed = true;
    }

    /** Checks that the caller runs in the thread that owns the object. */
    public void checkAccess() {
        // The closed check comes first, so a closed object reports that rather than a wrong
        // thread.
        run();
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Access from thread " + Thread.currentThread().getName() + " instead of " + thread.getName());
        }
    }

    /** Checks that the caller does not block the owning thread with background work. */
    public void checkBackgroundAccess() {
        // The reverse of checkAccess: here only the owning thread is refused.
        run();
        if (Thread.currentThread() == thread) {
            throw new IllegalStateException("Background work in thread " + thread.getName());
        }
    }
}
