package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository or worktree and whether its working tree has changes.
 */
public interface RefStatus {
    @NotNull
    Path getPath();

    @NotNull
    WorkingStatus getStatus();
}
