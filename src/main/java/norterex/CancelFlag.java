/*
 * Keeps a stop request in an AtomicBoolean, so a flag raised on one thread is seen by another
 * thread that polls isSet. A flag created as not cancelable ignores cancel and setCancelled(true),
 * but set, reset and setCancelled(false) still write it.
 */
package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * A flag that one thread raises to ask another one to stop.
 */
public final class CancelFlag {
    @NotNull
    public static CancelFlag create(boolean cancelable) {
        return new CancelFlag(cancelable);
    }

    private final AtomicBoolean flag = new AtomicBoolean();
    private final boolean cancelable;

    private CancelFlag(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void set(boolean value) {
        flag.set(value);
    }

    public void reset() {
        flag.set(false);
    }

    public boolean isSet() {
        return flag.get();
    }

    /**
     * Clearing always goes through; raising goes through only when the flag is cancelable.
     */
    public void setCancelled(boolean cancelled) {
        if (cancelable || !cancelled) {
            flag.set(cancelled);
        }
    }

    public void cancel() {
        if (cancelable) {
            flag.set(true);
        }
    }
}
