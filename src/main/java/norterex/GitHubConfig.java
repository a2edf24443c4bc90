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

    @NotNull
    public String getAccount() {
        return getValue();
    }
}
