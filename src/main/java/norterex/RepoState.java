package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a repository's working tree holds at one moment: its refs and the files that are staged,
 * modified or untracked.
 */
public final class RepoState {
    // The states a repository is in while no snapshot of its working tree is at hand; compared by identity.
    public static final RepoState NONE = new RepoState("none");
    public static final RepoState OPEN = new RepoState("open");
    public static final RepoState LOADED = new RepoState("loaded");
    public static final RepoState READY = new RepoState("ready");
    public static final RepoState NORMAL = new RepoState("normal");
    public static final RepoState ACTIVE = new RepoState("active");
    public static final RepoState LIMITED = new RepoState("limited");
    public static final RepoState BARE = new RepoState("bare");
    public static final RepoState MISSING = new RepoState("missing");
    public static final RepoState DELETED = new RepoState("deleted");

    @Nullable
    private final String kind;
    @Nullable
    private final RefDatabase2 refs;
    @NotNull
    private final Set<?> untracked;
    @NotNull
    private final Set<?> unstaged;
    @NotNull
    private final Set<?> staged;

    /**
     * {@code withStaged} tells whether staged files were collected; {@code skippedStaged} whether
     * some were seen but not collected; {@code changes} whether any of the sets counts as change.
     */
    public RepoState(@NotNull RepoNode node, @Nullable RefDatabase2 refs, @NotNull Set<?> untracked, @NotNull Set<?> unstaged,
                     @NotNull Set<?> staged, boolean withStaged, boolean skippedStaged, boolean changes) {
        this.kind = null;
        this.refs = refs;
        this.untracked = untracked;
        this.unstaged = unstaged;
        this.staged = withStaged ? staged : Set.of();
    }

    private RepoState(@NotNull String kind) {
        this.kind = kind;
        this.refs = null;
        this.untracked = Set.of();
        this.unstaged = Set.of();
        this.staged = Set.of();
    }

    @Nullable
    public RefDatabase2 getRefs() {
        return refs;
    }

    @NotNull
    public Set<?> getStagedFiles() {
        return staged;
    }

    @NotNull
    public Set<?> getUnstagedFiles() {
        return unstaged;
    }

    @NotNull
    public Set<?> getUntrackedFiles() {
        return untracked;
    }

    @Override
    public String toString() {
        return kind != null ? kind : "snapshot of " + (refs != null ? refs.getHeadId() : null);
    }
}
