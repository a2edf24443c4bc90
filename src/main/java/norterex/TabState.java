package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a window has loaded of one repository: its status and the commit graph of its log.
 */
public interface TabState {
    @Nullable
    RepositoryStatus getStatus();

    @Nullable
    CommitNetBuilder getCommitNet();
}
