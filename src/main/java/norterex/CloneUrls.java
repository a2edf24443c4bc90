/*
 * Holds an unmodifiable, ordered list of parsed clone locations, built from raw URL strings or
 * from a single location. The create method also rejects any local location. getUrl picks a
 * location by scheme and falls back to the first one. matchRefs pairs each remote with each
 * location so that callers can try every combination.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The URLs (HTTPS, SSH, ...) a hosted repository can be cloned from.
 */
public final class CloneUrls {
    @NotNull
    public static CloneUrls of(@Nullable String... urls) {
        List<Location> locations = new ArrayList<>();
        for (String url : urls) {
            // Null and empty strings are skipped, so only real URLs reach Location.parse.
            if (url != null && !url.isEmpty()) {
                locations.add(Location.parse(url));
            }
        }
        return new CloneUrls(locations);
    }

    @NotNull
    public static CloneUrls of(@NotNull Location location) {
        return new CloneUrls(List.of(location));
    }

    /** The clone URLs that a hosting service reports for a repository; a URL that is no remote one is an error. */
    @NotNull
    public static CloneUrls create(@Nullable String httpsUrl, @Nullable String sshUrl) throws IOException {
        // Nulls and empty strings are dropped before the check, so two nulls give an empty set
        // instead of an error.
        final CloneUrls urls = of(httpsUrl, sshUrl);
        for (Location location : urls.locations) {
            if (location.isLocal()) {
                throw new IOException("Not the URL of a hosted repository: " + location);
            }
        }
        return urls;
    }

    /**
     * @return every pair of a remote of the repository and one of the URLs
     */
    @NotNull
    public static List<ApiPair<RefStorage, Location>> matchRefs(@NotNull CloneUrls urls, @NotNull RemoteInfo remoteInfo) {
        List<ApiPair<RefStorage, Location>> result = new ArrayList<>();
        // The remotes form the outer loop, so the pairs come grouped by remote, each followed by
        // every URL in stored order; two remotes and two URLs give four pairs.
        for (RefStorage remote : remoteInfo.getRemoteEntries()) {
            for (Location url : urls.locations) {
                result.add(new ApiPair<>(remote, url));
            }
        }
        return result;
    }

    @NotNull
    public static List<? extends ApiPair> resolve(@NotNull CloneUrls urls, @NotNull RemoteInfo remoteInfo) {
        return matchRefs(urls, remoteInfo);
    }

    private final List<Location> locations;

    private CloneUrls(@NotNull List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    /**
     * @return the URL of that scheme, else the first one
     */
    @Nullable
    public Location getUrl(@NotNull UrlScheme scheme) {
        // HTTP is looked up as HTTPS, so an HTTP location is only reached through the fallback.
        // With no scheme match the first location is returned, and null only when the list is
        // empty.
        final UrlScheme wanted = scheme == UrlScheme.HTTP ? UrlScheme.HTTPS : scheme;
        for (Location location : locations) {
            if (UrlScheme.fromUrl(location) == wanted) {
                return location;
            }
        }
        return locations.isEmpty() ? null : locations.getFirst();
    }

    @Nullable
    public Location forScheme(@NotNull UrlScheme scheme) {
        return getUrl(scheme);
    }

    @Nullable
    public Location urlFor(@NotNull UrlScheme scheme) {
        return getUrl(scheme);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CloneUrls other && locations.equals(other.locations);
    }

    @Override
    public int hashCode() {
        return locations.hashCode();
    }

    @Override
    public String toString() {
        return locations.toString();
    }
}
