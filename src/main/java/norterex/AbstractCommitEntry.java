package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch or tag shown at a commit of the log: the ref, the commit it points to, its signature
 * and how far it is ahead of and behind its upstream.
 */
public abstract class AbstractCommitEntry {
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
        return branch;
    }

    /** Whether the branch is the one checked out. */
    public boolean isCurrent() {
        return current;
    }

    /** Whether the branch has an upstream branch it is compared with. */
    public boolean isTracked() {
        return upstream != null;
    }
}
