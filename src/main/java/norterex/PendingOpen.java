package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A log the window is asked to open while the repository it belongs to is still being added.
 */
record PendingOpen(@NotNull LogTarget target, @NotNull LogOpenMode openMode, @NotNull AnchorHolder supplier) {
}
