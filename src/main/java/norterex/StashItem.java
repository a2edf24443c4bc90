package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A stash as the log shows and selects it.
 */
public interface StashItem extends StashEntry {
    /** The ref of the stash, e.g. stash@{0}. */
    @NotNull
    Branch getBranch();
}
