package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Receives change notifications for a registered root caused by a related root.
 */
public interface WorktreeListener {
    /**
     * changed is the root being told, trigger the root whose state moved; refresh asks to reload
     * refs, change to rescan.
     */
    void notifyWorktreeChanged(@NotNull Path changed, @NotNull Path trigger, boolean refresh, boolean change);
}
