package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The last commit of the source branch of a merge request.
 */
final class HeadCommit extends CommitAnchor {
    HeadCommit(@NotNull ObjectId commit) {
        super(commit);
    }
}
