package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment of an Azure DevOps pull request thread; replies know the comment they answer.
 */
public abstract class PullRequestComment extends BaseActivity {
  private final long commentId;
  private final long parentId;
  private final int depth;
  @NotNull
  private final AzurePullRequest location;
  @Nullable
  private final PullRequestComment parent;

  protected PullRequestComment(@NotNull AzureRepoId repo, long id, long parentId, int depth, @NotNull ObjectId commitId, @NotNull Date timestamp,
                               @NotNull AuthorIdentity author, @NotNull String comment, @NotNull AzurePullRequest location,
                               @Nullable PullRequestComment parent) {
    // Equality and hash add commentId, parentId and depth to the base identity.
    super(new PullRequestId(repo, id), commitId, timestamp, author, comment, false);
    this.commentId = id;
    this.parentId = parentId;
    this.depth = depth;
    this.location = location;
    this.parent = parent;
  }

  @NotNull
  public ObjectId getObjectId() {
    return getCommit();
  }

  /** The name of the pull request the comment belongs to. */
  @NotNull
  public String getName() {
    return location.getName();
  }

  /** The id of the pull request the comment belongs to. */
  @NotNull
  public PullRequestId getPullRequestId() {
    return location.getCommitInfo();
  }

  @Nullable
  public PullRequestComment getParent() {
    return parent;
  }

  /** Orders the comments of a thread: by depth, then by id. */
  @NotNull
  public String getSortOrder() {
    // Depth 2 and id 15 give "2.15".
    return depth + "." + commentId;
  }

  @Override
  protected int computeHashCode() {
    // Mixes the base hash with the three fields that isEqualTo also compares, so equal comments
    // hash alike.
    return super.computeHashCode() ^ Objects.hash(commentId, parentId, depth);
  }

  @Override
  protected boolean isEqualTo(@NotNull BaseActivity that) {
    // The parent reference and the pull request are not compared; matching ids, parent id and
    // depth on top of the base check suffice.
    return super.isEqualTo(that) && that instanceof PullRequestComment other
           && commentId == other.commentId && parentId == other.parentId && depth == other.depth;
  }
}
