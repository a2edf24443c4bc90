/*
 * Maps an additive root to its admin root, or returns null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdminRootResolver {

  @Nullable
  Path resolveAdminRoot (@NotNull final Path additiveRoot);
}
