package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the graph to select or reveal, given by its object id or by its id in the commit graph.
 */
public final class RefNode2 {
  @Nullable private final ObjectId id;
  @Nullable private final CommitId commitId;

  public RefNode2(@NotNull ObjectId id) {
    this.id = id;
    this.commitId = null;
  }

  public RefNode2(@NotNull CommitId commitId) {
    this.id = null;
    this.commitId = commitId;
  }

  @Nullable
  public ObjectId getId() {
    return id;
  }

  @Nullable
  public CommitId getCommitId() {
    return commitId;
  }

  /** The object ids of the nodes that have one. */
  @NotNull
  public static Set<ObjectId> of(@NotNull Set<RefNode2> nodes) {
    final Set<ObjectId> ids = new HashSet<>();
    for (RefNode2 node : nodes) {
      if (node.id != null) {
        ids.add(node.id);
      }
    }
    return ids;
  }

  /** The commit graph ids of the nodes that have one. */
  @NotNull
  public static Set<CommitId> toCommitIds(@NotNull Set<RefNode2> nodes) {
    final Set<CommitId> ids = new HashSet<>();
    for (RefNode2 node : nodes) {
      if (node.commitId != null) {
        ids.add(node.commitId);
      }
    }
    return ids;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RefNode2 other && Objects.equals(id, other.id) && Objects.equals(commitId, other.commitId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, commitId);
  }
}
