/*
 * A PullRequestComment subtype that adds no fields or behaviour; its constructor hands every
 * argument unchanged to the parent constructor.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteBranchEntry extends PullRequestComment {
  public RemoteBranchEntry(@NotNull AzureRepoId repo, long id, long parentId, int depth, @NotNull ObjectId commitId, @NotNull Date timestamp, @NotNull AuthorIdentity tag, @NotNull String comment, AzurePullRequest location, @Nullable PullRequestComment parent) {
    super(repo, id, parentId, depth, commitId, timestamp, tag, comment, location, parent);
  }
}
