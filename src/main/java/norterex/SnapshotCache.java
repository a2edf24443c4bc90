/*
 * Per-repository snapshot lookup and storage; putSnapshot accepts null and findSnapshot may return
 * null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SnapshotCache {
  @Nullable
  RepositorySnapshot findSnapshot(@NotNull RepoRef repo);

  void putSnapshot(@NotNull RepoRef repo, @Nullable RepositorySnapshot snapshot);
}
