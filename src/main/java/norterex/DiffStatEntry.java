package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One file of a raw diff stat; {@code pureRename} marks a rename without a change of content.
 */
public record DiffStatEntry(@NotNull String oldPath, @NotNull String newPath, @NotNull DiffChangeType changeType, boolean pureRename) {
}
