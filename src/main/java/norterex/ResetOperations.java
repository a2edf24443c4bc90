package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git reset commands on a repository.
 */
public class ResetOperations extends RepoCommand {
    public ResetOperations(@NotNull CommandContext2 context) {
        super(context);
    }
}
