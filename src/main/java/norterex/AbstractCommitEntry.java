package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch or tag shown at a commit of the log: the ref, the commit it points to, its signature
 * and how far it is ahead of and behind its upstream.
 */
public abstract class AbstractCommitEntry implements RefLabelInfo {
    @NotNull
    protected final Branch branch;
    @NotNull
    protected final ObjectId commit;
    @Nullable
    protected final ObjectId firstParent;
    protected final boolean current;
    protected final boolean remote;
    @Nullable
    protected final SignatureType signature;
    @Nullable
    protected final Branch upstream;
    @Nullable
    protected final Integer ahead;
    @Nullable
    protected final Integer behind;
    @Nullable
    protected final RefStatus workCounters;

    protected AbstractCommitEntry(@NotNull Branch branch, @NotNull ObjectId commit, @Nullable ObjectId firstParent, boolean current, boolean remote,
                                  @Nullable SignatureType signature, @Nullable Branch upstream, @Nullable Integer ahead, @Nullable Integer behind,
                                  @Nullable RefStatus workCounters) {
        this.branch = branch;
        this.commit = commit;
        this.firstParent = firstParent;
        this.current = current;
        this.remote = remote;
        this.signature = signature;
        this.upstream = upstream;
        this.ahead = ahead;
        this.behind = behind;
        this.workCounters = workCounters;
    }

    @NotNull
    public Branch getBranch() {
        return branch;
    }

    @NotNull
    public Branch getRef() {
        // The same object as getBranch().
        return branch;
    }

    /** Whether the branch is the one checked out. */
    public boolean isCurrent() {
        return current;
    }

    /** Whether the branch has an upstream branch it is compared with. */
    public boolean isTracked() {
        // Only the upstream decides this; ahead and behind may still be null for a tracked branch.
        return upstream != null;
    }

    /** Whether the ref is the checked out branch, or the detached HEAD. */
    @Override
    public boolean isHead() {
        // The same flag as isCurrent().
        return current;
    }

    @Override
    public boolean isRemote() {
        return remote;
    }

    @Nullable
    @Override
    public SignatureType getSignatureType() {
        return signature;
    }

    @Override
    public boolean isTag() {
        return branch.isTag();
    }

    @NotNull
    @Override
    public String getName() {
        return branch.getName();
    }

    @NotNull
    @Override
    public String getShortName() {
        return branch.getShortName();
    }

    /** The worktree the branch is checked out in, with whether it has changes. */
    @Nullable
    @Override
    public WorkingFile getWorkingFile() {
        if (workCounters == null) {
            return null;
        }
        // A new view on each call; path and status are read from workCounters whenever they are
        // asked for.
        return new WorkingFile() {
            @NotNull
            @Override
            public java.nio.file.Path getPath() {
                return workCounters.getPath();
            }

            @NotNull
            @Override
            public GraphWorkingStatus getStatus() {
                // Mapped by constant name, so every status of RefStatus needs a GraphWorkingStatus
                // of the same name, or valueOf throws IllegalArgumentException.
                return GraphWorkingStatus.valueOf(workCounters.getStatus().name());
            }
        };
    }

    @Override
    public boolean matches(@NotNull TextBuilder text) {
        // A case-sensitive substring match on the full name, not the short one; an empty text
        // matches every entry.
        return branch.getName().contains(text.toString());
    }
}
