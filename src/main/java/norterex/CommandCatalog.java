/*
 * Read-only view of registered commands: lookup returns the entry for one id or null, and asMap
 * returns all entries keyed by id.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registered commands by their ids.
 */
public interface CommandCatalog {
    @Nullable
    CommandRegistry.Entry lookup(@NotNull String id);

    @NotNull
    Map<String, CommandRegistry.Entry> asMap();
}
