package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the graph to select or reveal, given by its object id.
 */
public final class CommitTarget {
  @NotNull private final ObjectId id;

  public CommitTarget(@NotNull ObjectId id) {
    this.id = id;
  }

  @NotNull
  public ObjectId getId() {
    return id;
  }

  @NotNull
  public ObjectId getCommitId() {
    return id;
  }

  /** The object ids of the nodes that have one. */
  @NotNull
  public static Set<ObjectId> of(@NotNull Set<CommitTarget> nodes) {
    // Returns a new mutable set. Targets with the same id give one entry.
    final Set<ObjectId> ids = new HashSet<>();
    for (CommitTarget node : nodes) {
      ids.add(node.id);
    }
    return ids;
  }

  /** The commits of the nodes. */
  @NotNull
  public static Set<ObjectId> toCommitIds(@NotNull Set<CommitTarget> nodes) {
    // Returns the same result as of.
    return of(nodes);
  }

  @Override
  public boolean equals(Object o) {
    // Targets are equal exactly when their ids are, so a set of targets holds each commit once.
    return o instanceof CommitTarget other && id.equals(other.id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
