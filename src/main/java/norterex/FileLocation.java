package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The path an entry had in the repository.
 */
interface FileLocation {
    @NotNull
    ContextRef getContext();
}
