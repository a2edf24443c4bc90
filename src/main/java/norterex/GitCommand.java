package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git command line run in the repository of its context.
 */
public abstract class GitCommand extends RepoCommand {
    /**
     * Each command is bound to one context, and so to one repository, for its whole life.
     */
    protected GitCommand(@NotNull GitCommandContext context) {
        super(context);
    }
}
