package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which refs are taken as roots of the log.
 */
@FunctionalInterface
public interface RefNameFilter {
  boolean accept(@NotNull Branch ref);
}
