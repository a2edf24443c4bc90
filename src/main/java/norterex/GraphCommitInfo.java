/*
 * Describes a graph commit as the commit actions read it: its id, push state, message, author,
 * sync state and repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphCommitInfo {
  ObjectId getId();

  @NotNull
  PushState getBranchInfo();

  boolean isHead();

  String getMessage();

  boolean isRemote();

  @NotNull
  Model getRepository();

  @Nullable
  PersonIdent getRefInfo();

  boolean isSameCommit(GraphCommitInfo other);

  @Nullable
  SyncState getSyncState();
}
