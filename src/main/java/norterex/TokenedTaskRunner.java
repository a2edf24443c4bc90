/*
 * Runs overlap calculations so that only the latest one started may act. addListener stores a
 * fresh random token and queues an OverlapCalculator carrying it. schedule runs work on the UI
 * thread only while its token is still current, and cancel reports a replaced token as stale.
 * flush makes any run in flight stale, and both addListener and flush assert the UI thread.
 */
package norterex;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

class TokenedTaskRunner implements JobScheduler {
    private final AtomicReference<UUID> currentToken;
    final TaskQueue executor;
    final CallbackExecutor edtExecutor;
    final UiUpdater worker;
    final OverlapManager owner;

    TokenedTaskRunner(OverlapManager owner, TaskQueue executor, CallbackExecutor edtExecutor, UiUpdater worker) {
        this.owner = owner;
        this.executor = executor;
        this.edtExecutor = edtExecutor;
        this.worker = worker;
        this.currentToken = new AtomicReference();
    }

    @Override
    public void addListener(UuidTaskRunner task) {
        UiThread.assertEdt();
        UUID uuid = UUID.randomUUID();
        this.currentToken.set(uuid);
        this.executor.submit(new OverlapCalculator(this, task, uuid));
    }

    @Override
    public void schedule(UUID uuid, Runnable runnable) {
        UiThread.runOnEdt(() -> {
            // A run replaced by a later start or flush is dropped with a warning instead of
            // running.
            if (!uuid.equals(this.currentToken.get())) {
                OverlapManager.log.warn("stale run requested to run in EDT");
            } else {
                runnable.run();
            }
        }, this.edtExecutor);
    }

    @Override
    public void shutdown() {
        this.worker.stop();
    }

    @Override
    public void flush() {
        UiThread.assertEdt();
        this.currentToken.set(UUID.randomUUID());
    }

    @Override
    public boolean cancel(UUID uuid) {
        // True means the token has been replaced, so the run should stop.
        return !uuid.equals(this.currentToken.get());
    }

    @Override
    public boolean isEnabled() {
        return this.owner.loaded;
    }
}
