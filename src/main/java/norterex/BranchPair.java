/*
 * Immutable pairing of a local branch with the remote ref it tracks, both required non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BranchPair {

    public final TagRef remoteBranch;
    public final LocalRef localBranch;

    public BranchPair(@NotNull TagRef remoteBranch, @NotNull LocalRef localBranch) {
        this.remoteBranch = remoteBranch;
        this.localBranch = localBranch;
    }
}
