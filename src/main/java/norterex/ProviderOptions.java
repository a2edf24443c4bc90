package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default options a hosting provider gives the accounts it creates: where their configured sites are looked up.
 */
public interface ProviderOptions {
    /** The configured account with the id, {@code null} if there is none. */
    @Nullable
    CachedSite findSite(@NotNull UUID id);
}
