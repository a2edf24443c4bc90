package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured GitLab account: the server it is on and the path of the user or group below it.
 */
public class SiteEntryImpl extends ConfiguredProvider implements SiteRef, GitLabSite {
    public SiteEntryImpl(@NotNull UUID uuid, @Nullable SettingsStore store, @NotNull ProviderOptions repositoryStore,
                         @NotNull String typeName) {
        super(uuid, typeName, store);
    }

    /** The server URL; none for gitlab.com. */
    @Nullable
    public Location getLocation() {
        final String url = StringUtil.emptyToNull(getValue("url"));
        return url != null ? Location.parse(url) : null;
    }

    /** The server URL; none for gitlab.com. */
    @Nullable
    public Location getUrl() {
        return getLocation();
    }

    @Override
    @Nullable
    public String getHost() {
        final Location location = getLocation();
        return location != null ? location.getHost(true) : GitLabSite.GITLAB_COM;
    }

    @Override
    @Nullable
    public String getPath() {
        return getValue("path");
    }

    @Override
    public synchronized void update(@NotNull CachedSite site) {
        super.update(site);
        if (site instanceof CachedSiteImpl gitLabSite) {
            setValue("url", gitLabSite.getLocation() != null ? gitLabSite.getLocation().asString() : null);
        }
    }

    /** The account this entry stands for, {@code null} if it is no longer configured. */
    @Nullable
    public CachedSite resolve(@NotNull ProviderOptions store, @NotNull Monitor monitor) {
        return store.findSite(getUuid());
    }
}
