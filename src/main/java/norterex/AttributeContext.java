package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps the attribute keys of a rule to the keys of another context.
 */
public interface AttributeContext {
  /**
   * Returns the mapped keys of the other context for the given keys.
   */
  @NotNull
  GitAttribute[] mapKeys(@NotNull GitAttribute[] keys);
}
