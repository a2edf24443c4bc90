package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git repository of an Assembla space.
 */
public final class AssemblaRepository extends RepositoryEntry {
  public AssemblaRepository(@NotNull String name, @NotNull String description, @NotNull Location location) {
    super(name, description, location);
  }
}
