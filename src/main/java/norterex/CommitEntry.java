/*
 * Final concrete entry that passes every constructor argument straight to AbstractCommitEntry. The
 * first parent, signature, upstream, ahead, behind and work counters may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitEntry extends AbstractCommitEntry {

    public CommitEntry(@NotNull Branch branch, @NotNull ObjectId commit, @Nullable ObjectId firstParent, boolean current, boolean remote, @Nullable SignatureType sig, @Nullable Branch upstream, @Nullable Integer ahead, @Nullable Integer behind, @Nullable RefStatus workCounters) {
        super(branch, commit, firstParent, current, remote, sig, upstream, ahead, behind, workCounters);
    }

}
