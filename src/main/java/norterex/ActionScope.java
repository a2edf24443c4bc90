package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs an action was invoked on, as the remote actions ask about them.
 */
public final class ActionScope {
    @NotNull
    private final ItemSelection selection;

    public ActionScope(@NotNull ItemSelection selection) {
        this.selection = selection;
    }

    /** Whether only refs of the kind are selected. */
    public boolean isSelected(@NotNull SelectionKind kind) {
        return selection.hasExactlyKinds(kind);
    }

    /** The selected remote when remotes are selected, else the given one. */
    @Nullable
    public FetchRemote getRemote(@Nullable FetchRemote fallback) {
        // hasExactlyKinds means a mixed selection, e.g. a remote plus a branch, counts as not
        // selected, and the fallback is used.
        if (!isSelected(SelectionKind.remote)) {
            return fallback;
        }
        final RemoteItem remote = selection.getRemote();
        // When remotes are selected but none can be read, this gives null, not the fallback.
        return remote != null ? new FetchRemote(remote.getRemote()) : null;
    }
}
