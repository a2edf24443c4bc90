package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the message of an item, e.g. of a commit that is squashed.
 */
@FunctionalInterface
public interface MessageFormatter {
    @NotNull
    String toString(@NotNull Object item);
}
