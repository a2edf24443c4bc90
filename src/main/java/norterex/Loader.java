package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the log of a window shows of its hosting provider; clearing it loads the log again.
 */
public final class Loader extends ProviderCache {
    @NotNull
    private final Runnable load;

    public Loader(@NotNull Runnable load) {
        this.load = load;
    }

    @Override
    public void clear() {
        // super.clear() runs before the load, so the load starts only after the cache is emptied.
        super.clear();
        load.run();
    }
}
