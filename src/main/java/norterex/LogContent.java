package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What the log shows for the current roots: the commits to load from, the commits of the index and the visible refs.
 */
public record LogContent(@NotNull Set commitIds, @NotNull Set indexIds, @NotNull Set refs) {
}
