/*
 * Wraps Bitbucket's REST API for one account. Each call builds a versioned URL from the site's API
 * root, sends the access token as a Bearer header and parses the JSON answer. get, post, put and
 * delete all go through request, which turns any status of 400 or more into an
 * HttpStatusException; on 401 it first runs the authentication-failure callback. fetchPages
 * follows each page's next link until none is left. The static createAccess refreshes a missing or
 * expired token through a caller-given callback before building the access the client is
 * constructed with.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A client of Bitbucket Cloud's REST API (versions 1.0 and 2.0) for one account, authenticated by the account's
 * access token.
 */
public final class ApiClient {
    /**
     * Debug output records each request's method, URL and status.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.bitbucket.cloud.api");

    /** The root of the API, version 2.0. */
    public static final String API_ROOT = "https://api.bitbucket.org/2.0/";

    @NotNull
    private final BitbucketSite site;
    @NotNull
    private final RepositoryAccess access;
    @NotNull
    private final UrlConnectionFactory connectionFactory;
    @Nullable
    private final Object service;
    @Nullable
    private final UiContext uiContext;
    @Nullable
    private final Runnable onAuthenticationFailure;

    /**
     * @param access                  the account's access; its name is the access token
     * @param service                 the hosting service the account belongs to
     * @param onAuthenticationFailure run when Bitbucket refuses the token
     */
    public ApiClient(@NotNull BitbucketSite site, @NotNull RepositoryAccess access, @NotNull UrlConnectionFactory connectionFactory,
                     @Nullable Object service, @Nullable UiContext uiContext, @Nullable Runnable onAuthenticationFailure) {
        this.site = site;
        this.access = access;
        this.connectionFactory = connectionFactory;
        this.service = service;
        this.uiContext = uiContext;
        this.onAuthenticationFailure = onAuthenticationFailure;
    }

    /**
     * The access of the account: its access token. When the token is missing or has expired, the refresh is run
     * first (it signs in again and stores the new token), if there is one.
     */
    @NotNull
    @SneakyThrows(IOException.class)
    public static RepositoryAccess createAccess(@NotNull Session session, @Nullable Object serviceContext,
                                                @NotNull UrlConnectionFactory connectionFactory, @Nullable UiContext uiContext,
                                                @Nullable Runnable refresh) {
        CachedToken token = session.getToken();
        // A refresh is tried only when one is given; the session is then asked again for the
        // token, so the refresh must leave the new token in the session.
        if ((token == null || isExpired(token)) && refresh != null) {
            refresh.run();
            token = session.getToken();
        }
        // Still missing or expired after any refresh, this IOException goes out unchecked through
        // SneakyThrows.
        if (token == null || isExpired(token)) {
            throw new IOException("The access token of the Bitbucket account '" + session.getLogin() + "' is missing or has expired. "
                                  + "Please sign in again in the Preferences.");
        }
        // The token string becomes the access's name, which request sends as the Bearer token.
        return new RepositoryAccess(token.getToken(), session);
    }

    /** The access of a configured account for Git's credential requests; {@code storeSite} stores the account after a refresh. */
    @NotNull
    public static RepositoryAccess createClient(@NotNull Session session, @NotNull HostingProviders providers,
                                                @NotNull UrlConnectionFactory connectionFactory, @Nullable UiContext uiContext,
                                                @NotNull Supplier<Session> storeSite) {
        // The method reference turns the supplier into the refresh: running it calls storeSite.get
        // and drops the session that call returns.
        return createAccess(session, providers, connectionFactory, uiContext, storeSite::get);
    }

    private static boolean isExpired(@NotNull CachedToken token) {
        // An expiry of zero or below means the token never expires; otherwise it has expired once
        // the current time in milliseconds reaches the expiry.
        return token.getExpiresAt() > 0 && token.getExpiresAt() <= System.currentTimeMillis();
    }

    /** The token for the code the browser sign-in showed. */
    @NotNull
    public static GitLabApi.TokenResult authenticate(@NotNull String code, int index, @NotNull ServiceContext serviceContext,
                                                     @NotNull UrlConnectionFactory connectionFactory, @Nullable UiContext uiContext) {
        return OAuthSignIn.exchangeCode(code);
    }

    /** The URL of a page of a list resource. */
    @NotNull
    public static String pageUrl(@NotNull String url, int page) {
        // Joins with & when the URL already has a query, else with ?; for example "x?a=1" and page
        // 3 give "x?a=1&page=3".
        return url + (url.contains("?") ? "&" : "?") + "page=" + page;
    }

    @NotNull
    public BitbucketSite getSite() {
        return site;
    }

    /** The account the client signs in with. */
    @NotNull
    public Session getSession() {
        return access.getSession();
    }

    @NotNull
    public Location getBaseUrl() {
        return site.getBaseUrl();
    }

    /** The scheme of the clone URLs the user has chosen for the account. */
    @NotNull
    public UrlScheme getUrlScheme() {
        return site.getCredentials();
    }

    /** Whether repositories are listed by workspace (API 2.0 of bitbucket.org) rather than by user (API 1.0). */
    public boolean usesWorkspaces() {
        String host = site.getBaseUrl().getHost(true);
        // True for bitbucket.org itself and any subdomain such as api.bitbucket.org, compared
        // without regard to case; a missing host gives false.
        return host != null && (host.equalsIgnoreCase("bitbucket.org") || host.toLowerCase().endsWith(".bitbucket.org"));
    }

    @SneakyThrows(IOException.class)
    public Object get(@NotNull String resource, @Nullable Class type, int apiVersion) {
        // A null type returns null whatever the answer, so callers pass a type only when they want
        // the body; a body of another type fails with an IOException.
        return cast(request("GET", url(resource, apiVersion), null), type);
    }

    @SneakyThrows(IOException.class)
    public Object post(@NotNull String resource, @Nullable Class type, @Nullable Map body, int apiVersion) {
        return cast(request("POST", url(resource, apiVersion), body), type);
    }

    @SneakyThrows(IOException.class)
    public Object put(@NotNull String resource, @Nullable Class type, @Nullable Map body, int apiVersion) {
        return cast(request("PUT", url(resource, apiVersion), body), type);
    }

    @SneakyThrows(IOException.class)
    public void delete(@NotNull String resource, int apiVersion) {
        // The answer body is read and dropped.
        request("DELETE", url(resource, apiVersion), null);
    }

    /** Requests the pages of a list resource one after the other and hands each of their values to the handler. */
    @SneakyThrows(IOException.class)
    public void fetchPages(@NotNull String resource, @NotNull JsonObjectHandler handler, int apiVersion, @Nullable Integer pageSize) {
        String next = url(resource, apiVersion);
        // pagelen is added to the first URL only; later pages come from the next links exactly as
        // Bitbucket gives them.
        if (pageSize != null) {
            next = next + (next.contains("?") ? "&" : "?") + "pagelen=" + pageSize;
        }
        while (next != null) {
            Object page = request("GET", next, null);
            // Every page must be a JSON object with an iterable values entry, else the walk fails,
            // after the handler has already seen the values of earlier pages.
            if (!(page instanceof JSONObject json) || !(json.get("values") instanceof Iterable<?> values)) {
                throw new IOException("Unexpected answer of Bitbucket for '" + resource + "': no page of values.");
            }
            for (Object value : values) {
                // Values that are not JSON objects are skipped without notice.
                if (value instanceof JSONObject object) {
                    handler.handle(object);
                }
            }
            // The loop ends on the first page without a string next entry.
            next = json.get("next") instanceof String nextUrl ? nextUrl : null;
        }
    }

    public void getPages(@NotNull String resource, @NotNull JsonObjectHandler handler, int apiVersion, @Nullable Integer pageSize) {
        fetchPages(resource, handler, apiVersion, pageSize);
    }

    @NotNull
    private String url(@NotNull String resource, int apiVersion) {
        String base = site.getApiUrl().toString();
        return (base.endsWith("/") ? base : base + "/") + apiVersion + ".0/" + resource;
    }

    @Nullable
    private static Object cast(@Nullable Object value, @Nullable Class type) throws IOException {
        // A null answer also gives null, whatever the type.
        if (type == null || value == null) {
            return null;
        }
        if (!type.isInstance(value)) {
            throw new IOException("Unexpected answer of Bitbucket: expected " + type.getSimpleName());
        }
        return value;
    }

    @Nullable
    private Object request(@NotNull String method, @NotNull String address, @Nullable Map body) throws IOException {
        URL url = URI.create(address).toURL();
        URLConnection urlConnection = connectionFactory.openConnection(url);
        // Only an HTTP connection can take the method and headers set below, so anything else the
        // factory opens is refused.
        if (!(urlConnection instanceof HttpURLConnection connection)) {
            throw new IOException("Not an HTTP URL: " + url);
        }
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Authorization", "Bearer " + access.getName());
        // A body is sent as UTF-8 JSON, and its stream is written and closed before
        // getResponseCode asks for the answer.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSONValue.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        LOG.debug(method + " " + url + " -> " + status);
        // On 401 the callback runs first; the status check below still throws afterwards.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED && onAuthenticationFailure != null) {
            onAuthenticationFailure.run();
        }
        if (status >= 400) {
            Object error = read(connection.getErrorStream());
            // The message comes from error/message of a JSON error body when there is one; for
            // example a 404 becomes "Bitbucket answered 404: <message> (GET /2.0/...)", and
            // without a message only the status and request remain.
            String message = error instanceof JSONObject json ? JsonPaths.find(json, "error/message", String.class) : null;
            throw new HttpStatusException(new IOException("Bitbucket answered " + status + (message != null ? ": " + message : "")
                                                          + " (" + method + " " + url.getPath() + ")"), status);
        }
        return read(connection.getInputStream());
    }

    @Nullable
    private static Object read(@Nullable InputStream stream) throws IOException {
        // An absent stream, as when there is no body, yields null.
        if (stream == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new JSONParser().parse(reader);
        } catch (ParseException e) {
            return null;
        }
    }
}
