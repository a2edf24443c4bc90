package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A remote as configured in a repository's config: its name, URLs and ref specs.
 */
public final class RefStorage implements LocationSource {
    @NotNull
    public static String describe(@NotNull RefStorage remote) {
        return remote.url != null ? remote.name + " (" + remote.url + ")" : remote.name;
    }

    @NotNull
    private final String name;
    @Nullable
    private final Location url;
    @Nullable
    private final Location pushUrl;
    @NotNull
    private final List<RefSpec> fetchSpecs;
    @NotNull
    private final List<RefSpec> pushSpecs;
    private final boolean mirror;
    @Nullable
    private final String id;
    @Nullable
    private final Location upstream;

    public RefStorage(@NotNull String name, @Nullable Location url, @Nullable Location pushUrl,
                      @NotNull List<RefSpec> fetchSpecs, @NotNull List<RefSpec> pushSpecs, boolean mirror,
                      @Nullable String id, @Nullable Location upstream) {
        this.name = name;
        this.url = url;
        this.pushUrl = pushUrl;
        this.fetchSpecs = fetchSpecs;
        this.pushSpecs = pushSpecs;
        this.mirror = mirror;
        this.id = id;
        this.upstream = upstream;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /** A mirror remote's refs are not shown as remote branches. */
    public boolean isHidden() {
        return mirror;
    }

    @NotNull
    public String getDisplayName() {
        return name;
    }

    @NotNull
    public String getAlias() {
        return name;
    }

    @NotNull
    public UserIdentity getIdentity() {
        return new UserIdentity(name);
    }

    @NotNull
    public UserIdentity getUserIdentity() {
        return getIdentity();
    }

    @NotNull
    public UserIdentity getUser() {
        return getIdentity();
    }

    @NotNull
    public UserIdentity getKey() {
        return getIdentity();
    }

    /** The remote itself, for callers that get it from a remote or a ref of it alike. */
    @NotNull
    public RefStorage getRemote() {
        return this;
    }

    @NotNull
    public String getRemoteName() {
        return name;
    }

    @Nullable
    public Location getUrl() {
        return url;
    }

    @Nullable
    public Location getFetchUrl() {
        return url;
    }

    @Nullable
    public Location getLocation() {
        return url;
    }

    @Nullable
    public Location getRemoteUrl() {
        return url;
    }

    /** The web page of the remote's repository: its URL over https, without a trailing {@code .git}. */
    @Nullable
    public Location getWebLocation() {
        if (url == null || url.isLocal() || url.getHost(true) == null) {
            return null;
        }
        String path = url.getPath(true);
        if (path.endsWith(".git")) {
            path = path.substring(0, path.length() - 4);
        }
        final boolean web = "http".equals(url.getScheme()) || "https".equals(url.getScheme());
        return Location.create(web ? url.getScheme() : "https", null, url.getHost(!web), path, false);
    }

    /** Whether nothing can be pushed to the remote: it has no URL to push to. */
    public boolean isUpToDate() {
        return getPushUrl() == null;
    }

    /** The URL to push to: the push URL when one is configured, else the URL. */
    @Nullable
    public Location getPushUrl() {
        return pushUrl != null ? pushUrl : url;
    }

    @NotNull
    public List<RefSpec> getFetchSpecs() {
        return fetchSpecs;
    }

    @NotNull
    public List<RefSpec> getRefSpecs() {
        return fetchSpecs;
    }

    @NotNull
    public List<RefSpec> getSpecs() {
        return fetchSpecs;
    }

    @NotNull
    public List<RefSpec> getPushSpecs() {
        return pushSpecs;
    }

    public boolean isMirror() {
        return mirror;
    }

    /** Whether branches are fetched from this remote. */
    public boolean isTracked() {
        return !fetchSpecs.isEmpty();
    }

    public boolean isPreferred() {
        return "origin".equals(name);
    }

    @Nullable
    public String getId() {
        return id;
    }

    @NotNull
    @Override
    public String getLocationString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RefStorage)) {
            return false;
        }
        final RefStorage other = (RefStorage) o;
        return name.equals(other.name) && Objects.equals(url, other.url) && Objects.equals(pushUrl, other.pushUrl)
               && fetchSpecs.equals(other.fetchSpecs) && pushSpecs.equals(other.pushSpecs) && mirror == other.mirror
               && Objects.equals(id, other.id) && Objects.equals(upstream, other.upstream);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url);
    }

    @Override
    public String toString() {
        return describe(this);
    }
}
