package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The working trees whose files a refresh job keeps watched.
 */
public interface WatchedRoots {
  @NotNull
  Set<Path> getPaths();
}
