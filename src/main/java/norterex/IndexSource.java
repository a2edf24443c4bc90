package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Where the index state of a repository is read from: the repository, the part of its tree and its stash reflog.
 */
final class IndexSource {
    @NotNull
    private final ContextRef root;
    @NotNull
    private final List<ReflogEntry> stashes;

    private IndexSource(@NotNull ContextRef root, @NotNull List<ReflogEntry> stashes) {
        this.root = root;
        this.stashes = stashes;
    }

    @NotNull
    static IndexSource load(@NotNull Repository2 repository, @NotNull ContextRef root) {
        return new IndexSource(root, List.copyOf((List<ReflogEntry>) repository.readReflog("refs/stash", false)));
    }

    @NotNull
    ContextRef getRoot() {
        return root;
    }

    /** The entries of the stash reflog, the most recent first. */
    @NotNull
    List<ReflogEntry> getStashes() {
        return stashes;
    }
}
