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
import java.util.function.Supplier;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A client of the REST API (v4) of a GitLab site: requests relative to {@code <site>/api/v4/}, authenticated by
 * the access token of the site's configuration.
 */
public class GitLabApi {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.gitlab.api");

    @NotNull
    private final GitLabConfig config;
    @Nullable
    private final UrlConnectionFactory connectionFactory;
    @Nullable
    private final UiContext uiContext;
    @Nullable
    private final Runnable onAuthenticationFailure;

    /**
     * @param authentication          how the site's token was obtained; the token itself is that of the configuration
     * @param connectionFactory       opens the connections, e.g. through the proxy; a {@link UrlConnectionFactory} or none
     * @param store                   where the site's settings are kept
     * @param usage                   records the use of the API
     * @param onAuthenticationFailure run when the site refuses the token
     */
    public GitLabApi(@NotNull GitLabConfig config, @Nullable Object authentication, @Nullable Object connectionFactory,
                     @Nullable Object store, @Nullable Object usage, @Nullable UiContext uiContext,
                     @Nullable Runnable onAuthenticationFailure) {
        this.config = config;
        this.connectionFactory = connectionFactory instanceof UrlConnectionFactory factory ? factory : null;
        this.uiContext = uiContext;
        this.onAuthenticationFailure = onAuthenticationFailure;
    }

    /**
     * The page of GitLab where the user creates a token for NorteRex; the token is then entered as the code.
     *
     * @param index the number of the request, to tell tokens of different requests apart
     */
    @NotNull
    public static String getAuthorizeUrl(int index) {
        String base = GitLabConfig.DEFAULT_URL.toString();
        return (base.endsWith("/") ? base : base + "/") + "-/user_settings/personal_access_tokens?name=NorteRex-" + (index + 1)
               + "&scopes=api,read_user,read_repository,write_repository";
    }

    /** Checks the entered token by reading the user it belongs to; the result's value is the token. */
    @NotNull
    public static TokenResult exchangeCode(@NotNull String code, int index, @NotNull GitLabConfig config, @NotNull HttpClient client,
                                           @NotNull ProgressMonitor connectionFactory, @NotNull UiContext uiContext) {
        String token = code.trim();
        GitLabConfig tokenConfig = GitLabConfig.create(config.getUrl(), config.getCertificatePath(), token, config.getSslFingerprint(),
                                                       config.getTokenProvider());
        JSONObject user;
        try {
            user = cast(new GitLabApi(tokenConfig, null, connectionFactory, client, null, uiContext, null).request("GET", "user", null).body,
                        JSONObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (user == null || user.get("username") == null) {
            throw new IllegalStateException("GitLab did not accept the token.");
        }
        LOG.info("Token " + (index + 1) + " belongs to GitLab user " + user.get("username"));
        return new TokenResult(token);
    }

    /** The stored personal access token of the account; {@code onTokenChanged} stores the account when it changed. */
    @NotNull
    public static ProjectContext create(@NotNull GitLabConnection connection, @Nullable Object connectionSettings, @Nullable Object store,
                                        @NotNull TokenProvider tokenProvider, @Nullable UiContext uiContext,
                                        @Nullable Runnable onTokenChanged) throws GitException {
        return new ProjectContext(new norterex.TokenResult(tokenProvider.getToken(connection), true), () -> {
            if (onTokenChanged != null) {
                onTokenChanged.run();
            }
        });
    }

    /** The site's token, the generated one before a personal one, and what stores the site when the token changed. */
    @NotNull
    public static ProjectContext create(@NotNull CachedSiteImpl site, @NotNull HttpClient client, @NotNull Node node,
                                        @NotNull ProgressTracker tracker, @Nullable UiContext uiContext,
                                        @Nullable Runnable onTokenChanged) throws GitException {
        String token = site.getAccessToken() != null ? site.getAccessToken() : site.getToken();
        if (token == null) {
            throw new GitException("No token is set for the GitLab account " + site.getName() + ".");
        }
        return new ProjectContext(new norterex.TokenResult(token, true), () -> {
            if (onTokenChanged != null) {
                onTokenChanged.run();
            }
        });
    }

    /**
     * The token of a configured account for Git's credential requests; {@code storeSite} stores the site when the
     * token changed.
     */
    @NotNull
    public static ProjectContext create(@NotNull CachedSiteImpl site, @NotNull HostingProviders providers,
                                        @NotNull Supplier<LicenseKind> license, @NotNull ProgressTracker tracker,
                                        @Nullable UiContext uiContext, @NotNull Supplier<CachedSiteImpl> storeSite) throws GitException {
        String token = site.getAccessToken() != null ? site.getAccessToken() : site.getToken();
        if (token == null) {
            throw new GitException("No token is set for the GitLab account " + site.getName() + ".");
        }
        return new ProjectContext(new norterex.TokenResult(token, true), storeSite::get);
    }

    /** The account's token, the generated one before a personal one, and what stores the account when the token changed. */
    @NotNull
    public static GitLabAuthentication create(@NotNull GitLabCredentials credentials, @NotNull CredentialStore store, @NotNull Node node,
                                              @NotNull ProxyAwareSettings connections, @Nullable UiContext uiContext,
                                              @NotNull Runnable onTokenChanged) throws GitException {
        String token = credentials.getAccessToken() != null ? credentials.getAccessToken() : credentials.getToken();
        if (token == null) {
            throw new GitException("No token is set for the GitLab account " + credentials.getName() + ".");
        }
        return new GitLabAuthentication(new norterex.TokenResult(token, true), onTokenChanged::run);
    }

    /** The token that {@link #exchangeCode} checked. */
    public static final class TokenResult {
        @NotNull
        public final String value;

        TokenResult(@NotNull String value) {
            this.value = value;
        }
    }

    @NotNull
    public GitLabConfig getConfig() {
        return config;
    }

    @Nullable
    public UiContext getUiContext() {
        return uiContext;
    }

    /** The scheme of the clone URLs the user has chosen for the site. */
    @NotNull
    public UrlScheme getHttpSettings() {
        UrlScheme scheme = config.getTokenProvider();
        return scheme != null ? scheme : UrlScheme.HTTPS;
    }

    @SneakyThrows(IOException.class)
    public <T> T get(@NotNull String resource, @Nullable Class<T> type) {
        return fetch(resource, type);
    }

    /** Like {@link #get}, for callers that handle the failure of the request, e.g. an {@link HttpStatusException}. */
    public <T> T fetch(@NotNull String resource, @Nullable Class<T> type) throws IOException {
        return cast(request("GET", resource, null).body, type);
    }

    @SneakyThrows(IOException.class)
    public <T> T post(@NotNull String resource, @Nullable Class<T> type, @NotNull JSONObject entity) {
        return cast(request("POST", resource, entity).body, type);
    }

    @SneakyThrows(IOException.class)
    public <T> T put(@NotNull String resource, @Nullable Class<T> type, @NotNull JSONObject entity) {
        return cast(request("PUT", resource, entity).body, type);
    }

    public void delete(@NotNull String resource) throws IOException {
        request("DELETE", resource, null);
    }

    /** Requests the pages of a list resource one after the other and hands each object of them to the handler. */
    public void forEachPage(@NotNull String resource, @NotNull JsonObjectHandler handler) throws IOException {
        String separator = resource.contains("?") ? "&" : "?";
        String page = "1";
        while (page != null && !page.isEmpty()) {
            Response response = request("GET", resource + separator + "per_page=" + handler.getPageSize() + "&page=" + page, null);
            if (!(response.body instanceof JSONArray array)) {
                throw new IOException("Unexpected answer of GitLab for '" + resource + "': no list.");
            }
            for (Object item : array) {
                if (item instanceof JSONObject object) {
                    handler.handle(object);
                }
            }
            page = response.nextPage;
        }
    }

    @Nullable
    private static <T> T cast(@Nullable Object value, @Nullable Class<T> type) throws IOException {
        if (type == null || value == null) {
            return null;
        }
        if (!type.isInstance(value)) {
            throw new IOException("Unexpected answer of GitLab: expected " + type.getSimpleName());
        }
        return type.cast(value);
    }

    @NotNull
    private URL urlOf(@NotNull String resource) throws IOException {
        String base = config.getApiUrl().toString();
        return URI.create((base.endsWith("/") ? base : base + "/") + resource).toURL();
    }

    @NotNull
    private Response request(@NotNull String method, @NotNull String resource, @Nullable JSONObject entity) throws IOException {
        URL url = urlOf(resource);
        URLConnection urlConnection = connectionFactory != null ? connectionFactory.openConnection(url) : url.openConnection();
        if (!(urlConnection instanceof HttpURLConnection connection)) {
            throw new IOException("Not an HTTP URL: " + url);
        }
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        String token = config.getAccessToken();
        if (token != null) {
            connection.setRequestProperty("PRIVATE-TOKEN", token);
        }
        if (entity != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(entity.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        LOG.debug(method + " " + url + " -> " + status);
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED && onAuthenticationFailure != null) {
            onAuthenticationFailure.run();
        }
        if (status >= 400) {
            Object error = read(connection.getErrorStream());
            Object message = error instanceof JSONObject json ? json.getOrDefault("message", json.get("error")) : null;
            throw new HttpStatusException(new IOException("GitLab answered " + status + (message != null ? ": " + message : "")
                                                          + " (" + method + " " + resource + ")"), status);
        }
        return new Response(read(connection.getInputStream()), connection.getHeaderField("X-Next-Page"));
    }

    @Nullable
    private static Object read(@Nullable InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new JSONParser().parse(reader);
        } catch (ParseException e) {
            return null;
        }
    }

    private record Response(@Nullable Object body, @Nullable String nextPage) {
    }
}
