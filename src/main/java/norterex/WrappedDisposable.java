/*
 * Pairs task options for a location with a cancel flag; release resets that flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class WrappedDisposable extends TaskOptions {
    private final CancelFlag worker;

    public WrappedDisposable(@NotNull String location, @NotNull CancelFlag holder) {
        super(location);
        this.worker = holder;
    }

    public void release() {
        this.worker.reset();
    }
}
