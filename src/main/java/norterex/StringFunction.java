package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a commit id into the text shown for it.
 */
@FunctionalInterface
interface StringFunction {
    @NotNull
    String apply(@NotNull ObjectId id);
}
