/*
 * Shared state for snapshots: a version, an optional location, an optional repository-id map and a
 * values map. Each is stored once and returned by its getter without copying.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class RefTreeSnapshotBase {

  protected final long version;
  @Nullable
  protected final Location location;
  /**
   * RefTreeSnapshot.buildResult reads this map; when it is null, no rebase or location combination
   * happens.
   */
  @Nullable
  protected final RepoIdMap refs;
  @NotNull
  protected final Map values;

  protected RefTreeSnapshotBase(long version, @Nullable Location location, @Nullable RepoIdMap refs, @NotNull Map values) {
    this.version = version;
    this.location = location;
    this.refs = refs;
    this.values = values;
  }

  public long getVersion() {
    return version;
  }

  @Nullable
  public RepoIdMap getRepoIds() {
    return refs;
  }

  @NotNull
  public Map getValues() {
    return values;
  }

  @Nullable
  public Location getLocation() {
    return location;
  }
}
