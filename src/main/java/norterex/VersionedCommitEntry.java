/*
 * A pull request comment that also carries a CodeLocation payload, which it exposes through
 * Taggable's getPayload and folds into hashing and equality.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VersionedCommitEntry extends PullRequestComment implements Taggable {
  public VersionedCommitEntry(@NotNull AzureRepoId repo, long id, long parentId, int depth, @NotNull ObjectId commitId, @NotNull Date timestamp, @NotNull AuthorIdentity tag, @NotNull CodeLocation payload, @NotNull String comment, @NotNull AzurePullRequest location, @Nullable PullRequestComment parent) {
    super(repo, id, parentId, depth, commitId, timestamp, tag, comment, location, parent);
    this.payload = payload;
  }

  @Override
  @NotNull
  public CodeLocation getPayload() {
    return payload;
  }

  @Override
  protected int computeHashCode() {
    // XOR-ing in the payload hash makes entries that differ only in payload usually hash
    // differently.
    return super.computeHashCode() ^ payload.hashCode();
  }

  @Override
  protected boolean isEqualTo(BaseActivity that) {
    // The cast treats that as a VersionedCommitEntry, and && skips the cast whenever the parent
    // comparison returns false.
    return super.isEqualTo(that) && Objects.equals(payload, ((VersionedCommitEntry)that).payload);
  }

  private final CodeLocation payload;
}
