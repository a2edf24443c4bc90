package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame of a file: the revision that the selected lines come from with that revision's lines, and which file
 * the origin view and the current view show.
 */
public final class BlameData implements RepoSession {
    @Nullable
    private final BlameBatch batch;
    @Nullable
    private final Revision revision;
    @Nullable
    private final RepoKey originKey;
    @Nullable
    private final RepoKey currentKey;

    public BlameData(@Nullable BlameBatch batch, @Nullable Revision revision, @Nullable RepoKey originKey, @Nullable RepoKey currentKey) {
        this.batch = batch;
        this.revision = revision;
        this.originKey = originKey;
        this.currentKey = currentKey;
    }

    @Nullable
    public BlameBatch getBatch() {
        return batch;
    }

    @Nullable
    public Revision getRevision() {
        return revision;
    }

    @Nullable
    public RepoKey getOriginKey() {
        return originKey;
    }

    @Nullable
    public RepoKey getCurrentKey() {
        return currentKey;
    }
}
