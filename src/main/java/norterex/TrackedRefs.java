/*
 * Groups a primary branch with an optional upstream and push ref, and compares them against a
 * repository ref state. Equality, hashing and membership consider all three refs, while naming and
 * toString use only the primary. hasDiverged gives a quick yes or no from the two resolved commit
 * ids. compareWith runs a full branch comparison and wraps it in a DivergenceResult.
 */
package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrackedRefs {
  @NotNull
  private final Branch primary;
  @Nullable
  private final Branch upstream;
  @Nullable
  private final Branch pushRef;

  public TrackedRefs(@NotNull final Branch primary, @Nullable final Branch upstream, @Nullable final Branch pushRef) {
    // The upstream, when given, must be a local branch, and the push ref must not be a tag.
    Assertions.check(upstream == null || upstream.isLocal());

    Assertions.check(pushRef == null || !pushRef.isTag());

    this.primary = primary;
    this.upstream = upstream;
    this.pushRef = pushRef;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.primary, this.upstream, this.pushRef);
  }

  @Override
  public boolean equals(Object thatObject) {
    if (thatObject != null && thatObject.getClass() == this.getClass()) {
      TrackedRefs that = (TrackedRefs)thatObject;
      return Objects.equals(this.primary, that.primary) && Objects.equals(this.upstream, that.upstream) && Objects.equals(this.pushRef, that.pushRef);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return this.primary.getFullName();
  }

  public boolean includes(@NotNull final Branch ref) {
    // ref is non-null here, so a null upstream or push ref simply fails to match.
    return ref.equals(this.primary) || ref.equals(this.upstream) || ref.equals(this.pushRef);
  }

  @NotNull
  public String getShortName() {
    return this.primary.getShortName();
  }

  @NotNull
  public String getFullName() {
    return this.primary.getFullName();
  }

  @NotNull
  public Branch getPrimary() {
    return this.primary;
  }

  @NotNull
  public Set<Branch> getAllRefs() {
    Set<Branch> refs = new HashSet<>();
    refs.add(this.primary);
    // Refs equal to the primary are skipped, and an upstream equal to the push ref collapses in
    // the set, so the result holds one to three entries.
    if (this.upstream != null && !Objects.equals(this.primary, this.upstream)) {
      refs.add(this.upstream);
    }

    if (this.pushRef != null && !Objects.equals(this.primary, this.pushRef)) {
      refs.add(this.pushRef);
    }

    return refs;
  }

  @Nullable
  public Branch getUpstream() {
    return this.upstream;
  }

  @Nullable
  public Branch getPushRef() {
    return this.pushRef;
  }

  @NotNull
  public Branch getLocalRef() {
    // A non-local primary is converted to its local counterpart.
    return this.primary.isLocal() ? this.primary : Branch.toLocal(this.primary);
  }

  @Nullable
  public ObjectId resolveCommit(@NotNull final RepoRefState state) {
    return state.objectIdOf(this.primary);
  }

  @NotNull
  public ObjectId requireCommit(RepoRefState state) {
    return state.resolveObjectId((NamedRef)this.primary);
  }

  public boolean hasDiverged(RepoRefState state) {
    // Without both upstream and push ref there is nothing to compare and the answer is false.
    // Otherwise an unresolved side counts as diverged, as do two different ids: upstream at A and
    // push ref at B returns true.
    if (this.upstream != null && this.pushRef != null) {
      ObjectId upstreamCommit = state.objectIdOf(this.upstream);
      ObjectId pushCommit = state.objectIdOf(this.pushRef);
      return upstreamCommit == null || pushCommit == null || !Objects.equals(upstreamCommit, pushCommit);
    } else {
      return false;
    }
  }

  @Nullable
  public DivergenceResult compareWith(@NotNull final RepoRefState state, @NotNull final CommitComparatorFactory factory) throws GitException {
    // Returns null unless both refs are set. If either does not resolve, the relation is reported
    // as diverged with both commits null; the comparator is built and run only when both resolve.
    if (this.upstream != null && this.pushRef != null) {
      ObjectId upstreamCommit = state.objectIdOf(this.upstream);
      ObjectId pushCommit = state.objectIdOf(this.pushRef);
      if (upstreamCommit != null && pushCommit != null) {
        Relation comparison = CommitComparator.compareBranches(this.upstream, this.pushRef, state, factory.build());
        return new DivergenceResult(comparison, this.upstream, this.pushRef, upstreamCommit, pushCommit);
      } else {
        return new DivergenceResult(Relation.diverged, this.upstream, this.pushRef, (ObjectId)null, (ObjectId)null);
      }
    } else {
      return null;
    }
  }
}
