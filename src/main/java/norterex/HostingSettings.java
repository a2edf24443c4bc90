package norterex;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configured accounts of the hosting providers.
 */
public interface HostingSettings extends ProviderOptions {
    @NotNull
    List<ProviderSite> getSites();

    /** The saved passwords, in which the accounts keep their secrets; {@code null} if they can't be opened in the scope. */
    @Nullable
    KeyValueStore getPreferences(@NotNull PasswordStoreScope scope);

    /**
     * The first cached site with the id wins. Sites that are not a CachedSite are skipped, and
     * null means that none matched.
     */
    @Nullable
    @Override
    default CachedSite findSite(@NotNull UUID id) {
        for (ProviderSite site : getSites()) {
            if (site instanceof CachedSite cachedSite && cachedSite.getId().equals(id)) {
                return cachedSite;
            }
        }
        return null;
    }
}
