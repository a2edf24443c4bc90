package norterex;

/**
 * Work that runs once a dialog was confirmed or when a task queue gets to it. Subclasses put the work into one of the
 * hooks that {@link #start()} reaches.
 */
public abstract class BackgroundTask {
    /** Called with the code of the dialog button the user chose; a confirming one (not negative) starts the work. */
    public void handleOption(int option) {
        if (option >= 0) {
            start();
        }
    }

    public void start() {
        execute();
        finish();
    }

    // The hooks below hand on to the next one; a subclass overrides the one it names its work by.
    protected void execute() {
        perform();
    }

    protected void perform() {
        run();
    }

    protected void run() {
        runAction();
    }

    protected void runAction() {
        onConfirm();
    }

    protected void onConfirm() {
        deliverIssues();
    }

    protected void deliverIssues() {
        // the last hook: a task that overrides none of them does nothing
    }

    /** Called after the work, also for cleaning up. */
    protected void finish() {
    }
}
