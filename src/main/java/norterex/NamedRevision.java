package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A revision name, a single-line message, and the target it refers to.
 */
public final class NamedRevision {

  private final String name;

  private final String message;

  private final CommitInfo4 target;

  public NamedRevision(@NotNull String name, @NotNull String message, @NotNull CommitInfo4 target) {
    // the message must be a single line
    Assertions.check(!message.contains("\n"));
    this.message = message;
    this.target = target;
    this.name = name;
  }

  @Override
  public String toString() {
    return name + "(" + target + ")";
  }

  @Override
  public boolean equals(Object obj) {
    // Exact class match, so no other type is ever equal.
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }

    final NamedRevision ref = (NamedRevision) obj;

    return name.equals(ref.name) && target.equals(ref.target) && message.equals(ref.message);
  }

  @Override
  public int hashCode() {
    // XOR of the same three fields that equals compares, keeping hashCode consistent with equals.
    return name.hashCode() ^ target.hashCode() ^ message.hashCode();
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getMessage() {
    return message;
  }

  @NotNull
  public ObjectId getObjectId() {
    return target.getObjectId();
  }

  /**
   * Returns the entity to which this revision refers to.
   */
  @NotNull
  public CommitInfo4 getTarget() {
    return target;
  }
}
