/*
 * Updater whose update step only signals completion to the overlap callback; delay, repeat and
 * executor go to the base class.
 */
package norterex;

class CallbackWorker extends UiUpdater {
    final OverlapCallback callback;

    CallbackWorker(OverlapManager manager, int delay, boolean repeat, CallbackExecutor executor, OverlapCallback callback) {
        super(delay, repeat, executor);
        this.callback = callback;
    }

    @Override
    protected void update() {
        this.callback.onComplete();
    }
}
