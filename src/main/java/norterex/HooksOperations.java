package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git hook commands on a repository.
 */
public class HooksOperations extends RepoCommand {
    public HooksOperations(@NotNull CommandContext2 context) {
        super(context);
    }
}
