package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether two sources name the same location: the same host and the same repository path.
 */
final class LocationMatcher {
    private LocationMatcher() {
    }

    static boolean matches(@NotNull LocationSource source1, @NotNull LocationSource source2) {
        final String string1 = source1.getLocationString();
        final String string2 = source2.getLocationString();
        if (string1.equals(string2)) {
            return true;
        }
        final Location location1 = Location.parse(string1);
        final Location location2 = Location.parse(string2);
        return SiteIndex.isSameUrl(location1, location2)
               && repositoryPath(location1).equalsIgnoreCase(repositoryPath(location2));
    }

    // The path without slashes at its ends and without a ".git" suffix.
    @NotNull
    private static String repositoryPath(@NotNull Location location) {
        String path = location.getPath(true);
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.endsWith(".git")) {
            path = path.substring(0, path.length() - 4);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
}
