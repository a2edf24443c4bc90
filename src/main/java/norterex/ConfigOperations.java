package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git config commands on a repository.
 */
public class ConfigOperations extends RepoCommand {
    public ConfigOperations(@NotNull GitCommandContext context) {
        // Only hands the context to RepoCommand.
        super(context);
    }
}
