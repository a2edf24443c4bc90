package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An added worktree and the branch checked out in it.
 */
public final class WorktreeEntry {
    @NotNull
    final WorktreeRef ref;
    @NotNull
    final Branch branch;

    public WorktreeEntry(@NotNull WorktreeRef ref, @NotNull Branch branch) {
        this.ref = ref;
        this.branch = branch;
    }

    @NotNull
    public WorktreeRef getRef() {
        return ref;
    }
}
