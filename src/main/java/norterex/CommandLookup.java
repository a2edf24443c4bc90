package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the registration of a command by its id.
 */
@FunctionalInterface
public interface CommandLookup {
    @Nullable
    CommandRegistry.Entry lookup(@NotNull String id);
}
