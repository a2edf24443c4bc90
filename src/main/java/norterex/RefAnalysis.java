package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit net knows about a local branch: its commit, its upstream and the pair of commits to count
 * the divergence for. {@link #info} is filled once the divergence is known.
 */
final class RefAnalysis {
  @NotNull final Branch ref;
  @Nullable final Branch upstream;
  final boolean hasRemote;
  @Nullable final Branch tracking;
  @NotNull final ObjectId id;
  @Nullable final ObjectId objectId;
  @Nullable final ObjectId trackingId;
  @Nullable final ApiPair<ObjectId, ObjectId> commit;
  @Nullable RefNodeInfo info;

  RefAnalysis(@NotNull Branch ref, @Nullable Branch upstream, boolean hasRemote, @Nullable Branch tracking,
              @NotNull ObjectId id, @Nullable ObjectId objectId, @Nullable ObjectId trackingId) {
    this.ref = ref;
    this.upstream = upstream;
    this.hasRemote = hasRemote;
    this.tracking = tracking;
    this.id = id;
    this.objectId = objectId;
    this.trackingId = trackingId;
    this.commit = objectId != null ? new ApiPair<>(id, objectId) : null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RefAnalysis that)) {
      return false;
    }
    return hasRemote == that.hasRemote && ref.equals(that.ref) && Objects.equals(upstream, that.upstream)
           && Objects.equals(tracking, that.tracking) && id.equals(that.id) && Objects.equals(objectId, that.objectId)
           && Objects.equals(trackingId, that.trackingId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(ref, upstream, tracking, id, objectId, trackingId);
  }
}
