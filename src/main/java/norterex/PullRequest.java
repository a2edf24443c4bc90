package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pull request of a review thread, with the commits it pointed to over time.
 */
public interface PullRequest {
    boolean isClosed();

    @NotNull
    CommentLocation getKey();

    /** Whether the current user created, reviews or is assigned to it. */
    boolean isInvolved();

    boolean isWatched();

    @Nullable
    Date getUpdateDate();

    /**
     * Either date may be null, so callers must handle a missing date.
     */
    @Nullable
    Date getCreationDate();

    @NotNull
    Branch getHeadRef();

    @NotNull
    Branch getBaseRef();

    /** The record the pull request was created with. */
    @NotNull
    ReviewAuthorRecord getSource();

    /**
     * The status's isStale is true for every state but open.
     */
    @NotNull
    PullRequestStatus getState();

    /** The versions of the pull request, oldest first. */
    @NotNull
    List<VersionKey> getVersions();

    /** The head commits of its versions, newest first. */
    @NotNull
    List<ObjectId> getSourceIds();

    /** The base commits of its versions, newest first. */
    @NotNull
    List<ObjectId> getTargetIds();
}
