package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git reflog commands on a repository.
 */
public class ReflogOperations extends RepoCommand {
    /**
     * Only hands the context to RepoCommand.
     */
    public ReflogOperations(@NotNull GitCommandContext context) {
        super(context);
    }
}
