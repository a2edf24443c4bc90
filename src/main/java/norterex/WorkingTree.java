/*
 * Bundles what the submodule scan needs from a repository: its path, its configuration locations,
 * an optional index configuration and its ref database. fromRepository copies these from a
 * PooledRepository and fails when there is no ref database. A null index makes Submodules.load
 * skip the index sections entirely.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working tree of a Git repository: its path, configurations and refs.
 */
public class WorkingTree {

    public static WorkingTree fromRepository(@NotNull PooledRepository repo)
            throws GitException {
        IndexFile refs = repo.getRefDatabase();
        // A repository without a ref database has no working tree, so it is rejected with a
        // GitException instead of building a tree with null refs.
        if (refs == null) {
            throw new GitException("Repository " + repo.getName() +
                    " has no working tree.");
        }
        return new WorkingTree(repo.getPath(),
                repo.getUserConfig(),
                repo.getIndexConfig(),
                refs);
    }

    private final IndexFile refs;
    private final Path path;
    private final GitConfigLocations config;
    private final Config index;

    public WorkingTree(@NotNull Path path,
                       @NotNull GitConfigLocations config,
                       @Nullable Config index,
                       @NotNull IndexFile refs) {
        this.path = path;
        this.config = config;
        this.index = index;
        this.refs = refs;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public GitConfigLocations getConfig() {
        return config;
    }

    @Nullable
    public Config getIndex() {
        return index;
    }

    @NotNull
    public IndexFile getRefs() {
        return refs;
    }
}
