package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies the origin of blamed lines: a commit and the path of the file in it.
 */
public record RepoKey(@NotNull ObjectId commitId, @NotNull ObjectPath path) {
}
