package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The URL (or remote name) a Git command talks to; its user info is the credentials.
 */
public final class RemoteUrl implements Credentials, ExecutionListener {
    static final RemoteUrl NONE = new RemoteUrl("", null);

    @NotNull
    public static RemoteUrl of(@NotNull Location location) {
        return new RemoteUrl(location.toString(), location);
    }

    @NotNull
    public static RemoteUrl of(@NotNull LocationSource remote) {
        return remote instanceof RefStorage storage && storage.getLocation() != null ? of(storage.getLocation()) : new RemoteUrl(remote.getLocationString(), null);
    }

    /** The URL as given to Git; the credentials are those it carries, if it parses as a location. */
    @NotNull
    public static RemoteUrl of(@NotNull String url) {
        return new RemoteUrl(url, Location.parse(url));
    }

    private final String url;
    @Nullable private final Location location;

    private RemoteUrl(@NotNull String url, @Nullable Location location) {
        this.url = url;
        this.location = location;
    }

    @Nullable
    @Override
    public String getUserName() {
        String userInfo = location != null ? location.getUserInfo() : null;
        if (userInfo == null) {
            return null;
        }
        int colon = userInfo.indexOf(':');
        return colon >= 0 ? userInfo.substring(0, colon) : userInfo;
    }

    @Nullable
    @Override
    public String getPassword() {
        String userInfo = location != null ? location.getUserInfo() : null;
        int colon = userInfo != null ? userInfo.indexOf(':') : -1;
        return colon >= 0 ? userInfo.substring(colon + 1) : null;
    }

    /** The location the command connects to, null for a remote name or URL that does not parse. */
    @Nullable
    public Location getLocation() {
        return location;
    }

    /** The command's transports are set up by the environment of its Git client. */
    @Override
    public void executeCommand(@NotNull GitClient client) {
    }

    @Override
    public void prepareAuth(@NotNull Location repositoryPath, boolean externalOperation) {
        // the URL itself carries everything there is to prepare
    }

    @Override
    public String toString() {
        return url;
    }
}
