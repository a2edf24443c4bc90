package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of a repository as they were when an operation started, to tell whether a fetch has brought new commits
 * since.
 */
public final class BranchInfo {
    @NotNull
    private final NoteRefs refs;

    public BranchInfo(@NotNull NoteRefs refs) {
        this.refs = refs;
    }

    /** Whether the ref points elsewhere now than when this snapshot was taken. */
    public boolean hasNewCommits(@NotNull Branch ref, @NotNull PooledRepository repo) throws GitException {
        final ObjectId now = NoteRefs.read(repo.getRepository(), true).find(ref);
        // A ref that is gone now gives false; one that was missing from the snapshot but exists
        // now gives true.
        return now != null && !Objects.equals(now, refs.find(ref));
    }
}
