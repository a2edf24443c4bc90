package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * A flag that one side sets when something has completed and the other waits for; waiting on the UI thread
 * goes on dispatching its events, so that what is to set the flag there can run.
 */
final class CompletionFlag {
    private volatile boolean done;

    CompletionFlag(boolean done) {
        this.done = done;
    }

    void signal() {
        synchronized (this) {
            done = true;
            notifyAll();
        }
        final Display display = Display.getDefault();
        if (!display.isDisposed()) {
            display.wake();
        }
    }

    void await() {
        final Display display = Display.getCurrent();
        if (display != null) {
            while (!done && !display.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            return;
        }
        synchronized (this) {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
