package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A configured GitHub (or GitHub Enterprise) account.
public class GitHubConfig implements ProviderSite {
    @NotNull
    private final UUID id;
    private final boolean enabled;
    @NotNull
    private final Location host;
    @NotNull
    private final String account;

    public GitHubConfig(@NotNull UUID id, boolean enabled, @NotNull Location host, @NotNull String account) {
        this.id = id;
        this.enabled = enabled;
        this.host = host;
        this.account = account;
    }

    @Nullable
    public static String identityOf(@NotNull GitHubConfig config) {
        return config.account;
    }

    @NotNull
    public static Location getWebUrl(@NotNull GitHubConfig config) {
        return config.host;
    }

    @NotNull
    public static Location toLocation(@NotNull GitHubConfig config) {
        return config.host;
    }

    @NotNull
    public static Location adapt(@NotNull GitHubConfig config) {
        return config.host;
    }

    @NotNull
    public Location getHost() {
        return host;
    }

    @NotNull
    public String getAccount() {
        return account;
    }

    @Override
    @NotNull
    public Object getTarget() {
        return host;
    }

    @Override
    @NotNull
    public UUID getId() {
        return id;
    }

    @Override
    @NotNull
    public String getName() {
        return "GitHub";
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    @NotNull
    public String getValue() {
        return account;
    }
}
