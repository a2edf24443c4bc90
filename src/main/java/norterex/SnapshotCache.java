package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SnapshotCache {
  @Nullable
  RepositorySnapshot findSnapshot(@NotNull Channel repo);

  void putSnapshot(@NotNull Channel repo, @Nullable RepositorySnapshot snapshot);
}
