/*
 * Binds a repository node to its Git repository and hands out command objects that work on that
 * pair.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git commands of one repository node.
 */
final class GitApi {
    @NotNull
    private final NodeHandle node;
    @NotNull
    private final GitRepository repository;

    GitApi(@NotNull NodeHandle node, @NotNull GitRepository repository) {
        this.node = node;
        this.repository = repository;
    }

    @NotNull
    public BranchCommands getBranchCommands() {
        // Each call builds new BranchCommands from the node and repository that were given at
        // construction.
        return new BranchCommands(node, repository);
    }
}
