package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the commits between HEAD and the commit its branch tracks are in sync: the commits only on the HEAD side
 * are ahead, those only on the tracked side are behind.
 */
final class HeadStateInfo implements SyncStateProvider {
  @Nullable
  private final Set headPath;
  @Nullable
  private final Set tailPath;
  // commits of either path that don't descend from the other side's tip
  @Nullable
  private final Set unmarked;
  @Nullable
  private final ObjectId headId;
  @Nullable
  private final ObjectId tailId;

  HeadStateInfo(@Nullable Set headPath, @Nullable Set tailPath, @Nullable Set unmarked, @Nullable ObjectId headId, @Nullable ObjectId tailId) {
    this.headPath = headPath;
    this.tailPath = tailPath;
    this.unmarked = unmarked;
    this.headId = headId;
    this.tailId = tailId;
  }

  @Nullable
  @Override
  public SyncState findSyncState(@NotNull ObjectId commit) {
    boolean diverged = unmarked != null && unmarked.contains(commit);
    boolean remoteHead = commit.equals(tailId);
    if (headPath != null && headPath.contains(commit) && !remoteHead) {
      return SyncState.of(SyncDirection.AHEAD, diverged, false);
    }
    if (tailPath != null && tailPath.contains(commit)) {
      return SyncState.of(SyncDirection.BEHIND, diverged, remoteHead);
    }
    if (remoteHead) {
      return SyncState.of(SyncDirection.NONE, false, true);
    }
    return Objects.equals(commit, headId) ? SyncState.IN_SYNC : null;
  }
}
