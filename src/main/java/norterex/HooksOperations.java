package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git hook commands on a repository.
 */
public class HooksOperations extends RepoCommand {
    public HooksOperations(@NotNull GitCommandContext context) {
        super(context);
    }
}
