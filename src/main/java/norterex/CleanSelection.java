package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a repository's log that is clean to work on: what the views of the repository show.
 */
public interface CleanSelection {
    @NotNull
    Model getModel();
}
