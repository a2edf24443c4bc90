package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What is known of the repository of a node: its stashes.
 */
public interface RepoInfo {
    @NotNull
    Set<NamedRevision> getBranches();
}
