package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds the GitHub repository and account data that belong to a remote location. */
public final class CredentialFactory {
    private CredentialFactory() {
    }

    /**
     * The repository {@code owner/name} of a location on the given server, or null if the location is on another
     * server or names no repository.
     */
    @Nullable
    public static RepoSettings parseRepository(@NotNull Location location, @Nullable Location server, boolean keepPort) {
        if (server != null && !Objects.equals(location.getHost(!keepPort), server.getHost(!keepPort))) {
            return null;
        }
        return toRepoSettings(location);
    }

    /** The repository of the location if the account lists it (by its full name), otherwise null. */
    @Nullable
    public static RepoSettings findRepoSettings(@NotNull Location location, @NotNull List<String> listing, boolean keepPort) {
        final RepoSettings settings = toRepoSettings(location);
        if (settings == null) {
            return null;
        }
        for (String fullName : listing) {
            if (fullName.equalsIgnoreCase(settings.getFullName())) {
                return settings;
            }
        }
        return null;
    }

    @Nullable
    private static RepoSettings toRepoSettings(@NotNull Location location) {
        String path = location.getPath(false);
        if (path == null) {
            return null;
        }
        path = path.replaceAll("^/+|/+$", "");
        if (path.endsWith(".git")) {
            path = path.substring(0, path.length() - 4);
        }
        final int slash = path.lastIndexOf('/');
        if (slash <= 0 || slash == path.length() - 1) {
            return null;
        }
        final int ownerStart = path.lastIndexOf('/', slash - 1) + 1;
        return new RepoSettings(path.substring(ownerStart, slash), path.substring(slash + 1));
    }
}
