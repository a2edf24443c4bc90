package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on a GitHub pull request: on the conversation or on a line of its changes.
 */
public interface Comment extends CachedEntry {
    /** The GraphQL node id. */
    @NotNull
    String getId();

    @NotNull
    GitHubPullRequest getPullRequest();

    /** The commit the comment was made on. */
    @NotNull
    ObjectId getCommitId();

    /** When the comment was last updated, in milliseconds since the epoch. */
    long getTimestamp();

    /**
     * Built from the timestamp, so the date always agrees with it.
     */
    @NotNull
    @Override
    default Date getDate() {
        // For example, a timestamp of 0 gives the epoch.
        return new Date(getTimestamp());
    }

    /** The key that tells the comment apart from others of the repository. */
    @NotNull
    String getKey();
}
