package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git attribute commands on a repository.
 */
public class AttributesOperations extends RepoCommand {
    /**
     * Only the command context is passed on; the ref database is not kept.
     */
    public AttributesOperations(@NotNull GitCommandContext context, @NotNull RefDatabase refDatabase) {
        super(context);
    }
}
