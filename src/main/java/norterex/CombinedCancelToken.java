package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Cancelled as soon as one of two tokens is cancelled.
 */
final class CombinedCancelToken implements CancelToken {
    @NotNull
    private final CancelToken first;
    @NotNull
    private final CancelToken second;

    CombinedCancelToken(@NotNull CancelToken first, @NotNull CancelToken second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isCancelled() {
        return first.isCancelled() || second.isCancelled();
    }
}
