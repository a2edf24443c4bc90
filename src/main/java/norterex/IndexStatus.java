/*
 * Holds what a status scan reads for one index entry and exposes it through the Entry interface.
 * getState folds UNCHANGED into CLEAN, and getStatus maps the many SubmoduleState constants onto
 * the smaller StatusCode set. The ids, type, tree, flags, size and time have no getters and appear
 * only in toString.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of an index entry against HEAD, with the data of the entry that a status scan reads.
 */
public final class IndexStatus implements Entry {
    @NotNull
    private final SubmoduleState kind;
    @Nullable
    private final ObjectId indexId;
    @Nullable
    private final ObjectId headId;
    @Nullable
    private final ObjectType type;
    @Nullable
    private final TreeObject tree;
    private final boolean assumeUnchanged;
    private final boolean skipWorktree;
    private final long size;
    private final long modified;

    public IndexStatus(@NotNull SubmoduleState kind, @Nullable ObjectId indexId, @Nullable ObjectId headId, @Nullable ObjectType type,
                       @Nullable TreeObject tree, boolean assumeUnchanged, boolean skipWorktree, long size, long modified) {
        this.kind = kind;
        this.indexId = indexId;
        this.headId = headId;
        this.type = type;
        this.tree = tree;
        this.assumeUnchanged = assumeUnchanged;
        this.skipWorktree = skipWorktree;
        this.size = size;
        this.modified = modified;
    }

    @NotNull
    public SubmoduleState getKind() {
        return kind;
    }

    /** The state as an {@link Entry}: an entry without staged change is clean. */
    @Override
    @NotNull
    public SubmoduleState getState() {
        // getKind still returns the raw UNCHANGED; only this view turns it into CLEAN.
        return kind == SubmoduleState.UNCHANGED ? SubmoduleState.CLEAN : kind;
    }

    @Override
    @NotNull
    public StatusCode getStatus() {
        return switch (kind) {
            // Upper- and lower-case constants are folded together: ADDED and added both give
            // ADDED, and missing counts as REMOVED.
            case ADDED, added -> StatusCode.ADDED;
            case REMOVED, removed, missing -> StatusCode.REMOVED;
            case TYPE_CHANGED, modified -> StatusCode.MODIFIED;
            case CONFLICTED, conflict -> StatusCode.CONFLICTED;
            // Every other state, UNCHANGED and CLEAN included, reports UNMODIFIED.
            default -> StatusCode.UNMODIFIED;
        };
    }

    @Override
    public String toString() {
        // Flags appear only when set, and the tree only when present.
        return kind + " " + indexId + " " + headId + " " + type + (assumeUnchanged ? " assume-unchanged" : "")
               + (skipWorktree ? " skip-worktree" : "") + " " + size + " " + modified + (tree != null ? " " + tree : "");
    }
}
