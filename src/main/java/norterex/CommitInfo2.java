package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitInfo2 {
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

  boolean isSameCommit(CommitInfo2 commitInfo2);

  @Nullable
  SyncState getSyncState();
}
