/*
 * An immutable pair of a direction and two flags, handed out only as shared instances because the
 * constructor is private. of maps each allowed combination to one cached constant, so equal states
 * are the same object. NONE is an alias of IN_SYNC.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SyncState {
  public final static SyncState AHEAD = new SyncState(SyncDirection.AHEAD, false, false);
  public final static SyncState IN_SYNC = new SyncState(SyncDirection.NONE, false, false);
  public final static SyncState NONE = IN_SYNC;
  private static final SyncState AHEAD_WITH_REMOTE = new SyncState(SyncDirection.AHEAD, true, false);
  private static final SyncState BEHIND = new SyncState(SyncDirection.BEHIND, false, false);
  private static final SyncState BEHIND_REMOTE_HEAD = new SyncState(SyncDirection.BEHIND, false, true);
  private static final SyncState BEHIND_DIRTY = new SyncState(SyncDirection.BEHIND, true, false);
  private static final SyncState BEHIND_DIRTY_REMOTE = new SyncState(SyncDirection.BEHIND, true, true);
  private static final SyncState NONE_REMOTE_HEAD = new SyncState(SyncDirection.NONE, false, true);
  private final SyncDirection direction;
  private final boolean hasLocal;
  private final boolean hasRemoteHead;

  @NotNull
  public static SyncState of(@NotNull SyncDirection direction, boolean hasLocal, boolean hasRemoteHead) {
    // AHEAD rejects hasRemoteHead, and hasLocal picks between two constants.
    if (direction == SyncDirection.AHEAD) {
      Assertions.check(!hasRemoteHead, "!remoteHead");
      final SyncState aheadRemoteHead = hasLocal ? AHEAD_WITH_REMOTE : AHEAD;
      return aheadRemoteHead;
    }
    // BEHIND accepts all four flag combinations; for example, (BEHIND, true, true) returns
    // BEHIND_DIRTY_REMOTE.
    if (direction == SyncDirection.BEHIND) {
      if (hasRemoteHead) {
        final SyncState behindRemote = hasLocal ? BEHIND_DIRTY_REMOTE : BEHIND_REMOTE_HEAD;
        return behindRemote;
      }
      final SyncState behind = hasLocal ? BEHIND_DIRTY : BEHIND;
      return behind;
    }
    // Only NONE is left here, and it rejects hasLocal, so hasRemoteHead alone chooses between
    // NONE_REMOTE_HEAD and IN_SYNC.
    Assertions.require(direction == SyncDirection.NONE);
    Assertions.require(!hasLocal);
    final SyncState noSync = hasRemoteHead ? NONE_REMOTE_HEAD : IN_SYNC;
    return noSync;
  }

  private SyncState(SyncDirection direction, boolean hasLocal, boolean hasRemoteHead) {
    this.direction = direction;
    this.hasLocal = hasLocal;
    this.hasRemoteHead = hasRemoteHead;
  }

  public SyncDirection getDirection() {
    return this.direction;
  }

  public boolean hasLocalChanges() {
    return this.hasLocal;
  }

  public boolean hasRemoteHeadFlag() {
    return this.hasRemoteHead;
  }
}
