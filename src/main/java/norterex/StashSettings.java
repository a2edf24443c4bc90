package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings for stashing: whether changes are stashed automatically before an operation that needs a clean working tree.
 */
public interface StashSettings {

    void setAutoSaveStash(boolean autoSave);

    /** The settings that a stash operation follows. */
    @NotNull
    default StashSettings getStashOptions() {
        return this;
    }
}
