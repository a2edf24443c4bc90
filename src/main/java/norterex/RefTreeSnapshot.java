/*
 * Abstract reference-tree snapshot: subclasses supply the queries and mapping creation, and
 * buildResult decides where a location maps to. If the pinned entry's repository id equals the
 * base map's current id, the map is rebased onto the entry's remote id and state is kept.
 * Otherwise the location is combined with the base map's current repository and state is dropped.
 * A missing location or map yields a null target.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SequencedMap;
import java.util.SequencedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of the repository's reference tree for a given version.
 *
 * <p>Provides mapping between locations of the tree.</p>
 */
public abstract class RefTreeSnapshot {

  @Nullable
  public abstract RepoIdMap getRepoIds();

  @NotNull
  public abstract List listRefs(@Nullable RefSnapshot snapshot);

  @Nullable
  public abstract Location getLocation();

  @NotNull
  public abstract RefTreeSnapshot withValues(long version, @NotNull Map values);

  public abstract long getVersion();

  public abstract boolean isEmpty();

  public abstract boolean hasData();

  @NotNull
  public abstract RefMapping createMapping(@Nullable Location location, @Nullable Location refLocation);

  public abstract MappingResult createResult(
      @Nullable Location location, @Nullable RefSnapshot snapshot);

  @NotNull
  protected MappingResult buildResult(@Nullable RefTreeSnapshotBase base,
                                  @Nullable RefTreeEntryBase pinSnapshot,
                                  @Nullable Location currentLocation, @Nullable RefSnapshot refSnapshot) {
    // A null base or a null pinned entry turns these into null, which forces the else branch
    // below.
    RepoIdMap refs = base != null ? base.getRepoIds() : null;
    RepoId currentPinRemoteRepoId = pinSnapshot != null ? pinSnapshot.getRepoId() : null;

    Location newLocation;
    boolean keepState;
    // All five inputs must be non-null and the ids must match. Example: current id A, pinned repo
    // id A and remote id B rebase the map so the location combines with B's repository.
    if (base != null
        && pinSnapshot != null
        && currentLocation != null
        && refs != null
        && refSnapshot != null
        && Objects.equals(refs.getCurrentRepoId(), currentPinRemoteRepoId)) {
      // The map is read from the base again here; it is the same refs already checked non-null, so
      // the assertion holds.
      newLocation = Location.combine(currentLocation, rebase(Assertions.assertNotNull(base.getRepoIds()), pinSnapshot.getRemoteId()).getCurrentRepoId().getRepository());
      keepState = true;
    } else {
      // Without a location or a base map there is nothing to combine with, so the new target is
      // null and state is never kept.
      if (currentLocation != null && refs != null) {
        newLocation = Location.combine(currentLocation, refs.getCurrentRepoId().getRepository());
      } else {
        newLocation = null;
      }
      keepState = false;
    }

    return new MappingResult(createMapping(currentLocation, newLocation), keepState);
  }

  /**
   * Replaces the current repository id by the given one, wherever it occurs in the entries.
   */
  @NotNull
  private static RepoIdMap rebase(@NotNull RepoIdMap refTree, @NotNull RepoId newRemotes) {
    // A LinkedHashMap keeps the rebased entries in the source map's order.
    SequencedMap rebased = new LinkedHashMap<>();

    for (Map.Entry entry : (SequencedSet<Map.Entry>) refTree.getEntries().sequencedEntrySet()) {
      Object oldRemote = entry.getValue();
      // Example: entries {x→A, y→C} with current id A and new id B become {x→B, y→C}, and B
      // becomes the map's current id.
      Object newRemote = Objects.equals(oldRemote, refTree.getCurrentRepoId()) ? newRemotes : oldRemote;
      rebased.put(entry.getKey(), newRemote);
    }

    return new RepoIdMap(newRemotes, rebased);
  }
}
