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
