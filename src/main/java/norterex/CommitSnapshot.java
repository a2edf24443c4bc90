package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files a commit message is written for: the staged and unstaged files and the file selected among them.
 */
public record CommitSnapshot(@NotNull Set staged, @NotNull Set unstaged, @Nullable FilePath selectedPath) {
}
