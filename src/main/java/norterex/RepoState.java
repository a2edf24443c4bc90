package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a repository's working tree holds at one moment: its refs and the files that are staged,
 * modified or untracked.
 */
public final class RepoState {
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
        this.refs = refs;
        this.untracked = untracked;
        this.unstaged = unstaged;
        this.staged = withStaged ? staged : Set.of();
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
}
