/*
 * Ties a repository at a path to the thread that created it. run() throws GitRuntimeException when
 * called from any other thread and, after markClosed, throws ClosedException carrying the stack
 * trace captured at close. It reports the close once: after that first throw, run() on the owner
 * thread passes again.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class ThreadBoundGuard implements AccessGuard {
    private final boolean enabled;
    @NotNull
    private final Path path;
    @NotNull
    private final Thread ownerThread;
    private final Exception creationTrace;
    private boolean closed;
    private Exception closeTrace;
    private boolean closeReported;

    ThreadBoundGuard(@NotNull Path path, @NotNull Thread ownerThread) {
        this.enabled = true;
        this.path = path;
        this.ownerThread = ownerThread;
        this.creationTrace = new Exception();
    }

    @Override
    public final void run() {
        if (this.enabled) {
            this.checkThread();
            if (this.closed && !this.closeReported) {
                this.closeReported = true;
                throw new ClosedException("closed", this.closeTrace);
            }
        }
    }

    /**
     * Only the first call records the close trace, so repeated closes keep the earliest stack.
     */
    void markClosed() {
        if (!this.closed) {
            this.closed = true;
            this.closeTrace = new Exception();
        }
    }

    private void checkThread() {
        Thread thread = Thread.currentThread();
        // Threads are compared by identity, not by name.
        if (this.ownerThread != thread) {
            throw new GitRuntimeException("CgJRepository " + this.path + " was created in thread '" + this.ownerThread + "' but is now accessed in thread '" + thread + "'");
        }
    }
}
