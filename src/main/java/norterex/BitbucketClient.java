/*
 * Sends JSON requests to the REST API of a Bitbucket server and parses the answers with
 * json-simple. get, post, put and delete all go through request, which builds the URL from the
 * location's API URL, adds Basic authentication and turns error statuses into HttpStatusException.
 * cast then checks the parsed answer against the expected type. fetchPaged repeats GET requests,
 * moving the start parameter forward, until the server reports the last page. Lombok rethrows
 * checked IOExceptions without declaring them.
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A client of the REST API (1.0) of a Bitbucket server: requests relative to {@code <server>/rest/api/1.0/},
 * authenticated by user and password (or access token).
 */
public final class BitbucketClient {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.bitbucket.api");

    @NotNull
    private final RepositoryLocation location;
    @NotNull
    private final String user;
    @NotNull
    private final String password;
    @NotNull
    private final UrlConnectionFactory connectionFactory;
    @NotNull
    private final ClientOptions clientOptions;
    @Nullable
    private final UiContext uiContext;

    public BitbucketClient(@NotNull RepositoryLocation location, @NotNull String user, @NotNull String password,
                           @NotNull UrlConnectionFactory connectionFactory, @NotNull ClientOptions clientOptions,
                           @Nullable UiContext uiContext) {
        this.location = location;
        this.user = user;
        this.password = password;
        this.connectionFactory = connectionFactory;
        this.clientOptions = clientOptions;
        this.uiContext = uiContext;
    }

    /** The scheme of the clone URLs the user has chosen for the server. */
    @NotNull
    public UrlScheme getUrlScheme() {
        return location.getSettings();
    }

    /** The user as the server names it in URLs, e.g. in {@code projects/~user/repos}. */
    @NotNull
    public String getUserSlug() {
        // Lowercases the user before URL-encoding it, so "John Doe" becomes "john+doe".
        return URLEncoder.encode(user.toLowerCase(), StandardCharsets.UTF_8);
    }

    @SneakyThrows(IOException.class)
    public Object get(@NotNull String resource, @Nullable Class type) {
        // With a null type, the answer is parsed but null is returned.
        return cast(request("GET", resource, null), type);
    }

    @SneakyThrows(IOException.class)
    public Object post(@NotNull String resource, @Nullable Class type, @Nullable Map entity) {
        return cast(request("POST", resource, entity), type);
    }

    @SneakyThrows(IOException.class)
    public Object put(@NotNull String resource, @Nullable Class type, @Nullable Map entity) {
        return cast(request("PUT", resource, entity), type);
    }

    @SneakyThrows(IOException.class)
    public void delete(@NotNull String resource) {
        request("DELETE", resource, null);
    }

    /** Requests the pages of a list resource one after the other and hands each of their values to the handler. */
    @SneakyThrows(IOException.class)
    public void fetchPaged(@NotNull String resource, @NotNull JsonObjectHandler handler) {
        // A resource that already has a query gets "&", so "repos?state=OPEN" with a page size of
        // 25 becomes "repos?state=OPEN&limit=25&start=0".
        String separator = resource.contains("?") ? "&" : "?";
        long start = 0;
        while (true) {
            Object page = request("GET", resource + separator + "limit=" + handler.getPageSize() + "&start=" + start, null);
            // An answer that is not an object with a values array stops paging with an
            // IOException; values that are not objects are skipped below.
            if (!(page instanceof JSONObject json) || !(json.get("values") instanceof JSONArray values)) {
                throw new IOException("Unexpected answer of Bitbucket for '" + resource + "': no page of values.");
            }
            for (Object value : values) {
                if (value instanceof JSONObject object) {
                    handler.handle(object);
                }
            }
            // Stops unless isLastPage is exactly false and nextPageStart is a number, so a missing
            // or non-boolean isLastPage also ends paging. For example, isLastPage false with
            // nextPageStart 25 leads to a next request with start=25.
            if (!Boolean.FALSE.equals(json.get("isLastPage")) || !(json.get("nextPageStart") instanceof Number next)) {
                return;
            }
            start = next.longValue();
        }
    }

    @Nullable
    private static Object cast(@Nullable Object value, @Nullable Class type) throws IOException {
        // A null answer gives null, whatever type is expected.
        if (type == null || value == null) {
            return null;
        }
        // A wrong type, such as an array where a JSONObject is expected, fails with an IOException
        // that names the expected type.
        if (!type.isInstance(value)) {
            throw new IOException("Unexpected answer of Bitbucket: expected " + type.getSimpleName());
        }
        return value;
    }

    @Nullable
    private Object request(@NotNull String method, @NotNull String resource, @Nullable Map entity) throws IOException {
        String base = location.getApiUrl().toString();
        // Adds a slash to the base when it is missing, so a base ending in "/1.0" and the resource
        // "projects" give ".../1.0/projects".
        URL url = URI.create((base.endsWith("/") ? base : base + "/") + resource).toURL();
        URLConnection urlConnection = connectionFactory.openConnection(url);
        // Only HTTP connections carry the method, headers and status used below.
        if (!(urlConnection instanceof HttpURLConnection connection)) {
            throw new IOException("Not an HTTP URL: " + url);
        }
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        String credentials = user + ":" + password;
        // Sends the credentials up front as Basic authentication: the base64 of "user:password" in
        // UTF-8.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        // A non-null entity is serialized to JSON and written as the request body before the
        // status is read.
        if (entity != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSONValue.toJSONString(entity).getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        LOG.debug(method + " " + url + " -> " + status);
        // For a status of 400 or more, the error body is parsed. The message of the first entry of
        // its errors array, if there is one, goes into the exception together with the status,
        // method and resource.
        if (status >= 400) {
            Object error = read(connection.getErrorStream());
            Object message = JsonPaths.find(error instanceof JSONObject json ? json : null, "errors", JSONArray.class) instanceof JSONArray errors
                             && !errors.isEmpty() && errors.getFirst() instanceof JSONObject first ? first.get("message") : null;
            throw new HttpStatusException(new IOException("Bitbucket answered " + status + (message != null ? ": " + message : "")
                                                          + " (" + method + " " + resource + ")"), status);
        }
        return read(connection.getInputStream());
    }

    @Nullable
    private static Object read(@Nullable InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        // A body that cannot be parsed as JSON gives null instead of an error.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new JSONParser().parse(reader);
        } catch (ParseException e) {
            return null;
        }
    }
}
