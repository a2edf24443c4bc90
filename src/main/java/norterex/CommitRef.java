package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of a repository's model.
 */
public interface CommitRef extends CommitInfo2 {
    @NotNull
    Model getModel();
}
