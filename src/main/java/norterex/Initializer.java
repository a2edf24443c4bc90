package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sets up the block selection of newly computed contents of a changes view.
 */
@FunctionalInterface
interface Initializer {
    @NotNull
    BlockSelection initialize(@NotNull DiffLayout layout, @NotNull BlockSelection selection);
}
