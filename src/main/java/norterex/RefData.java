/*
 * Pairs a branch with the commit it points to, both set once in the constructor; getRef and
 * getNamedObject give that same branch, and the date comes from the commit.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref as shown in the ref list: its name and the commit it points to.
 */
public class RefData {
    private final Branch branch;
    private final CommitInfo4 commit;

    protected RefData() {
        this(null, null);
    }

    public RefData(Branch branch, CommitInfo4 commit) {
        this.branch = branch;
        this.commit = commit;
    }

    @NotNull
    public Branch getBranch() {
        return branch;
    }

    @NotNull
    public CommitInfo4 getCommit() {
        return commit;
    }

    @NotNull
    public Branch getRef() {
        return getBranch();
    }

    @NotNull
    public NamedObject getNamedObject() {
        return getBranch();
    }

    @Nullable
    public Date getDate() {
        // Read from the commit on each call rather than stored here.
        return getCommit().getDate();
    }
}
