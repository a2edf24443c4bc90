package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives access to the Git executable that commands of a repository run with.
 */
public interface GitContext {
    @NotNull
    GitClient getGitExecutable();
}
