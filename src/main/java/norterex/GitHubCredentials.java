package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitHub account: the user, the access token and which repositories to list (own, starred, of organizations).
 */
public final class GitHubCredentials extends CachedSite implements HostingAccount {
    private static final String USER = "user";
    private static final String TOKEN = "token";
    private static final String USER_KEY = "userKey";
    private static final String USER_REPOS = "userRepos";
    private static final String STARRED = "starred";
    private static final String ORGS = "orgs";
    private static final String LISTING = "listing";
    private static final String SERVER = "server";
    private static final String SCOPES = "scopes";

    public GitHubCredentials(@NotNull Object target, @NotNull UUID id, @NotNull String name, @NotNull KeyValueStore preferences) {
        super(target, id, name, preferences);
    }

    @Override
    public boolean isSupported() {
        // Supported only when both a user and a token are stored.
        return getUser() != null && getToken() != null;
    }

    @Nullable
    public String getUser() {
        return getCached(USER);
    }

    public void setUser(@Nullable String user) {
        putCached(USER, user);
    }

    @Nullable
    public String getToken() {
        return getCached(TOKEN);
    }

    public void setToken(@Nullable String token) {
        putCached(TOKEN, token);
    }

    /** The GitHub server of the account, github.com unless it is a GitHub Enterprise server. */
    @NotNull
    public Location getServerLocation() {
        String server = getCached(SERVER);
        // Without a stored server the account falls back to the web URL of the default OAuth app.
        return server != null ? Location.parse(server) : OAuthApp.DEFAULT.getWebUrl();
    }

    public void setServer(@NotNull Location server) {
        putCached(SERVER, server.asString());
    }

    /** The scopes GitHub reported for the token, comma-separated. */
    @Nullable
    public String getScopes() {
        return getCached(SCOPES);
    }

    /** The key under which the user's token is stored. */
    @Nullable
    public String getUserKey() {
        return getCached(USER_KEY);
    }

    public boolean isUserRepos() {
        // On by default: only a stored "false" turns listing the user's own repositories off, and
        // a missing value counts as on.
        return !"false".equals(getCached(USER_REPOS));
    }

    public boolean isStarred() {
        // Off by default: only a stored "true" turns it on. isOrgs follows the same rule.
        return "true".equals(getCached(STARRED));
    }

    public void setStarred(boolean starred) {
        putCached(STARRED, String.valueOf(starred));
    }

    public boolean isOrgs() {
        return "true".equals(getCached(ORGS));
    }

    /** The full names (owner/name) of the repositories last listed for the account. */
    @NotNull
    public List<String> getListing() {
        String listing = getCached(LISTING);
        // A missing or empty value gives an empty list. Otherwise the value is split at newlines,
        // e.g. "a/b\nc/d" gives [a/b, c/d]. The returned list cannot be changed.
        if (listing == null || listing.isEmpty()) {
            return Collections.emptyList();
        }
        return List.of(listing.split("\n"));
    }

    public void setListing(@NotNull List<String> fullNames) {
        // The names are joined with newlines, so a name containing a newline reads back as two
        // entries. An empty list is stored as "", which reads back as an empty list.
        putCached(LISTING, String.join("\n", new ArrayList<>(fullNames)));
    }
}
