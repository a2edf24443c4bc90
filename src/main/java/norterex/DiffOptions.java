package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How far a {@link Differ} may go: the number of fragment pairs it compares at most, and the check that cancels it.
 */
final class DiffOptions {
    static final DiffOptions DEFAULT = new DiffOptions(4_000_000L, () -> {
    });

    private final long limit;
    @NotNull
    private final CancelableDiff.CancelCheck cancelCheck;

    DiffOptions(long limit, @NotNull CancelableDiff.CancelCheck cancelCheck) {
        this.limit = limit;
        this.cancelCheck = cancelCheck;
    }

    long getLimit() {
        return limit;
    }

    void checkCancelled() throws CancelledException {
        cancelCheck.check();
    }
}
