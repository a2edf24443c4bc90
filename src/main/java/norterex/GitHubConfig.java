package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A configured GitHub (or GitHub Enterprise) account.
public class GitHubConfig extends GitHubSiteEntry {
    public GitHubConfig(@NotNull UUID uuid, @Nullable SettingsStore store, @NotNull ProviderOptions options, @NotNull String typeName) {
        super(uuid, store, options, typeName);
    }

    @Nullable
    public static String identityOf(@NotNull GitHubConfig config) {
        return config.getOwner();
    }

    @NotNull
    public static Location getWebUrl(@NotNull GitHubConfig config) {
        return config.getHost();
    }

    @NotNull
    public static Location toLocation(@NotNull GitHubConfig config) {
        return config.getHost();
    }

    @NotNull
    public static Location adapt(@NotNull GitHubConfig config) {
        return config.getHost();
    }

    /** The web URL of the server: the GitHub Enterprise server, else github.com. */
    @NotNull
    public Location getHost() {
        final Location server = getAccountPath();
        return server != null ? server : OAuthApp.DEFAULT.getWebUrl();
    }

    /** The stored credentials of this account, {@code null} if it is no longer configured. */
    @Nullable
    public CachedSite findAccount(@NotNull ProviderOptions options, @NotNull AccountLookup lookup) {
        return lookup.find(options, getUuid());
    }

    @NotNull
    public String getAccount() {
        return getValue();
    }
}
