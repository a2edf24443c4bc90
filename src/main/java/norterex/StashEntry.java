package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A stash of a repository: the id of its commit and its message.
 */
public interface StashEntry {
    @NotNull
    ObjectId getId();

    @NotNull
    String getMessage();
}
