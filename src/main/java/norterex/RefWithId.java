package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides an {@link ObjectId} and a {@link Branch}.
 */
public interface RefWithId {
  /**
   * Implementations must return non-null from both getters.
   */
  @NotNull
  ObjectId getRepository();

  @NotNull
  Branch getHead();
}
