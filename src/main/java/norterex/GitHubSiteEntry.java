package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured GitHub account: on github.com, or on a GitHub Enterprise server.
 */
public class GitHubSiteEntry extends ConfiguredProvider {
    public GitHubSiteEntry(@NotNull UUID uuid, @Nullable SettingsStore store, @NotNull ProviderOptions options, @NotNull String typeName) {
        super(uuid, typeName, store);
    }

    /** The URL of the GitHub Enterprise server; none for github.com. */
    @Nullable
    public Location getAccountPath() {
        final String url = StringUtil.emptyToNull(getValue("rootUrl"));
        return url != null ? Location.parse(url) : null;
    }

    @Override
    public synchronized void update(@NotNull CachedSite site) {
        super.update(site);
        if (site instanceof GitHubCredentials credentials && "github.enterprise".equals(getProviderId())) {
            setValue("rootUrl", credentials.getServerLocation().asString());
        }
        if (site instanceof GitHubCredentials credentials) {
            setValue("user", credentials.getUser());
        }
    }

    /** The login of the account, {@code null} while unknown. */
    @Nullable
    public String getOwner() {
        return getValue("user");
    }
}
