package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The host of a repository URL together with the user the URL names, if any.
 */
public final class HostRef {
    @NotNull
    private final String host;
    @Nullable
    private final String user;

    public HostRef(@NotNull String host, @Nullable String user) {
        this.host = host;
        this.user = user;
    }

    @NotNull
    public String getHost() {
        return host;
    }

    @Nullable
    public String getUser() {
        return user;
    }

    /** Whether the URL names no particular account: no user or the generic user {@code git}. */
    public boolean isDefault() {
        return user == null || user.isEmpty() || "git".equals(user);
    }
}
