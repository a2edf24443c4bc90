package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git object commands on a repository.
 */
public class ObjectOperations extends RepoCommand {
    public ObjectOperations(@NotNull CommandContext2 context) {
        super(context);
    }
}
