package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of a reflog: the commit a ref moved from and to, why, and when (in milliseconds).
 */
public final class ReflogEntry {
  @Nullable private final ObjectId newId;
  @Nullable private final ObjectId oldId;
  @NotNull private final String message;
  private final long time;

  public ReflogEntry(@Nullable ObjectId newId, @Nullable ObjectId oldId, @NotNull String message, long time) {
    this.newId = newId;
    this.oldId = oldId;
    this.message = message;
    this.time = time;
  }

  @Nullable
  public ObjectId getNewId() {
    return newId;
  }

  @Nullable
  public ObjectId getOldId() {
    return oldId;
  }

  @NotNull
  public String getMessage() {
    return message;
  }

  public long getTime() {
    return time;
  }
}
