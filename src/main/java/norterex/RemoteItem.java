package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote selected in the ref list.
 */
public final class RemoteItem {
    @NotNull private final RefStorage remote;

    public RemoteItem(@NotNull RefStorage remote) {
        this.remote = remote;
    }

    @NotNull
    public RefStorage getRemote() {
        return remote;
    }
}
