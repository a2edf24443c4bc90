package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a root commit is resolved: the token that cancels the resolution.
 */
public final class ResolveOptions {
    @NotNull
    private final CancelToken cancelToken;

    public ResolveOptions(@NotNull CancelToken cancelToken) {
        this.cancelToken = cancelToken;
    }

    @NotNull
    public CancelToken getCancelToken() {
        return cancelToken;
    }
}
