package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Records a ref update: the commit the ref was moved to.
 */
public class RefUpdateUndoable extends Undoable {
  @NotNull private final ObjectId commitId;

  public RefUpdateUndoable(@NotNull ObjectId commitId, @NotNull UndoContext context) {
    super(context);
    this.commitId = commitId;
  }

  @NotNull
  public ObjectId getCommitId() {
    return commitId;
  }
}
