package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tag as shown in the ref list.
 */
public final class TagRef extends RefPredicates {
    @NotNull private final CommitInfo4 commit;
    @NotNull private final Branch branch;
    @Nullable private final NoteKey tagObject;

    public TagRef(@NotNull CommitInfo4 commit, @NotNull Branch branch, @Nullable NoteKey tagObject) {
        this.commit = commit;
        this.branch = branch;
        this.tagObject = tagObject;
    }

    @NotNull
    @Override
    public Branch getBranch() {
        return branch;
    }

    @NotNull
    @Override
    public CommitInfo4 getCommit() {
        return commit;
    }

    @NotNull
    public Branch getKey() {
        return branch;
    }

    /** The annotated tag object, null for a lightweight tag. */
    @Nullable
    public NoteKey getNote() {
        return tagObject;
    }
}
