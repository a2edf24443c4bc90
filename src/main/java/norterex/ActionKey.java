package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names an action that a view offers.
 */
public record ActionKey(@NotNull String id) {
}
