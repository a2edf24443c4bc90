package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Leaves the working tree entries of one kind out of a status refresh.
 */
public record StatusIgnoreRule(@NotNull IgnoreKind kind) {
}
