package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings for stashing: whether changes are stashed automatically before an operation that needs a clean working tree.
 */
public interface StashSettings {

    void setAutoSaveStash(boolean autoSave);

    /** Whether changes are saved to a stash without asking first. */
    boolean isAutoSave();

    /** Whether automatic stashes also take the untracked files. */
    boolean isEnabled();

    /** The settings that a stash operation follows. */
    @NotNull
    default StashSettings getStashOptions() {
        return this;
    }
}
