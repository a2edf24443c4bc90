/*
 * Describes one TeamCity server and opens REST connections to it: connect hands its URL, the token
 * and the UI context to the server factory, passing itself so the factory can build the Connection
 * through create. A Connection sends GET requests below app/rest, using bearer authentication when
 * it has a token and the guest path otherwise, and parses each answer as a JSON object.
 * isAvailable probes the server through a guest connection.
 */
package norterex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A TeamCity server reached through its REST API.
 */
final class TeamCityRemote {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.teamcity");

  @NotNull
  private final String url;
  @NotNull
  private final String id;
  @NotNull
  private final String name;
  @NotNull
  private final ServerFactory factory;
  @NotNull
  private final UrlConnectionFactory httpClient;
  @Nullable
  private final UiContext uiContext;

  TeamCityRemote(@NotNull String url, @NotNull String id, @NotNull String name, @NotNull ServerFactory factory,
                 @NotNull UrlConnectionFactory httpClient, @Nullable UiContext uiContext) {
    this.url = url;
    this.id = id;
    this.name = name;
    this.factory = factory;
    this.httpClient = httpClient;
    this.uiContext = uiContext;
  }

  @NotNull
  String getId() {
    return id;
  }

  /** Creates the connection for the factory of this remote. */
  @NotNull
  Connection create(@NotNull String name, @NotNull String url, @NotNull String uri, @Nullable String token, @Nullable UiContext uiContext) {
    // The Connection is an inner class, so its requests go through this remote's HTTP connection
    // factory.
    return new Connection(url, token);
  }

  /** Opens the connection with the given access token; none means guest access. */
  @Nullable
  Connection connect(@Nullable String token) {
    return factory.create(url, token, uiContext, this);
  }

  /** Whether the server answers, with guest access. */
  boolean isAvailable() {
    // A guest connection is enough here; a null connection, or an IOException from the request,
    // including an HTTP error status, means not available.
    final Connection connection = connect(null);
    if (connection == null) {
      return false;
    }
    try {
      // The content of the answer is ignored; only whether a JSON object arrived without error
      // matters.
      connection.get("server");
      return true;
    } catch (IOException e) {
      LOG.info(name + " server " + url + " is not available: " + e.getMessage());
      return false;
    }
  }

  /** A connection to the REST API, signed in by an access token or as guest. */
  final class Connection {
    @NotNull
    private final String baseUrl;
    @Nullable
    private final String token;

    Connection(@NotNull String baseUrl, @Nullable String token) {
      this.baseUrl = baseUrl;
      this.token = token;
    }

    /** Reads a resource below {@code app/rest/}. */
    @NotNull
    JSONObject get(@NotNull String path) throws IOException {
      // With a token, the path builds?x becomes baseUrl + /app/rest/builds?x; without one it
      // becomes baseUrl + /guestAuth/app/rest/builds?x.
      final String prefix = token != null ? "/app/rest/" : "/guestAuth/app/rest/";
      final URLConnection connection = httpClient.openConnection(new URL(baseUrl + prefix + path));
      connection.setRequestProperty("Accept", "application/json");
      if (token != null) {
        connection.setRequestProperty("Authorization", "Bearer " + token);
      }
      // For HTTP connections a status of 400 or above fails before the body is read, so error
      // pages are never parsed as JSON.
      if (connection instanceof HttpURLConnection http && http.getResponseCode() >= 400) {
        throw new IOException("HTTP " + http.getResponseCode() + " for " + baseUrl + prefix + path);
      }
      try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
        final Object result = new JSONParser().parse(reader);
        // Arrays or plain values at the top level are rejected, since callers look up keys in the
        // answer.
        if (!(result instanceof JSONObject object)) {
          throw new IOException("Unexpected answer from " + baseUrl + prefix + path);
        }
        return object;
      } catch (ParseException e) {
        throw new IOException(e);
      }
    }
  }
}
