/*
 * Runs the two HTTP steps of the GitHub OAuth web flow. buildAuthorizeUrl makes the browser URL
 * that redirects back to a loopback port. requestAccessToken then trades the returned code for a
 * token by POSTing to login/oauth/access_token with Basic authentication. It reads the
 * form-encoded reply and returns the token with its granted scopes as an ApiPair. Any error entry
 * or missing field in that reply becomes an IOException.
 */
package norterex;

import com.miratra.q.core.prop.StringSettingsProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GitHubOAuth {
    private static final StringSettingsProvider scopesProp = new ScopesProp();

    /**
     * Each substring takes its whole literal, so these keys are just scope, scopes, client_id and
     * client_secret.
     */
    private static final String SCOPE_KEY = "sco" + "pe".substring(0, 2);
    private static final String SCOPES_KEY = "sco" + "pes".substring(0, 3);
    private static final String CLIENT_ID_KEY = "cli" + "ent_i".substring(0, 5) + "d";
    private static final String CLIENT_SECRET_KEY = "clien" + "t_se".substring(0, 4) + "cret";

    public static String buildAuthorizeUrl(final OAuthApp app, final int port) {
        final var sb = new StringBuilder();
        // Adding the slash only when absent keeps the path right whether or not the configured URL
        // ends with one.
        sb.append(StringUtil.ensureEndsWith(app.getWebUrl().toString(), '/'));
        sb.append("login/oauth/authorize?");
        sb.append(CLIENT_ID_KEY);
        sb.append("=");
        sb.append(Assertions.assertNotNull(app.getClientId()));
        sb.append("&redirect_uri=");
        sb.append("http://127.0.0.1:");
        sb.append(port);
        sb.append("/norterex/oauth");
        sb.append("&");
        sb.append(SCOPE_KEY);
        sb.append("=");

        // The flag puts commas only between scopes, and an empty scope list leaves the URL ending
        // in scope= with no value.
        var first = true;
        for (final var scope : getRequestedScopes()) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(scope);
        }

        return sb.toString();
    }

    /**
     * The accessToken argument is the authorization code; it is sent as the code form field, not
     * as a token.
     */
    public static ApiPair requestAccessToken(
        @NotNull final String accessToken,
        @NotNull final OAuthApp app,
        @NotNull final TrustStore trustStore,
        @NotNull final ProgressMonitor pm,
        @NotNull final UiContext proxyConfigurator) throws IOException {
        final var client = ConnectionContext
            .createTlsConfig(app, "", "", "A0:C4:A7:46:00:ED:A7:2D:C0:BE:CB:9A:8C:B6:07:CA:58:EE:74:5E", trustStore,
                proxyConfigurator);

        final var url = Location.withPath(app.getWebUrl(), ContextRef.of("login/oauth/access_token")).toString();

        final HttpURLConnection connection = (HttpURLConnection) pm.openConnection(URI.create(url).toURL());

        // The two flags are fresh and nothing reads them afterwards.
        JsonPaths.configure(connection, client, url, new BooleanFlag(), new BooleanFlag());

        final var clientId = Assertions.assertNotNull(app.getClientId());
        final var clientSecret = Assertions.assertNotNull(app.getClientSecret());
        // The header is Base64 of clientId:clientSecret in UTF-8, and any newline the encoder
        // emits is removed so the header stays one line.
        connection.setRequestProperty("Authorization",
            "Basic " + StringUtil.asString(Streams.encodeBase64((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8))).replace("\n", ""));
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");

        try (final var out = Streams.getOutputStream(connection)) {
            // Despite its name, the body is plain form text, not Base64. It repeats the client
            // credentials as fields and adds the code.
            final var base64codedBody = CLIENT_ID_KEY + "=" + clientId + "&" + CLIENT_SECRET_KEY + "="
                + clientSecret + "&code=" + accessToken;
            // Closing the output stream at the end of the try block finishes the request body
            // before the response is read.
            Streams.copy(new ByteArrayInputStream(base64codedBody.getBytes(StandardCharsets.UTF_8)), out);
        }

        final var result = new ByteArrayOutputStream();
        Streams.copy(Streams.getInputStream((URLConnection) connection), result);

        final var resultString = new String(result.toByteArray(), StandardCharsets.UTF_8);
        final Map map = new HashMap();
        // Each &-separated part is split on =, and parts that do not give exactly two pieces are
        // dropped, such as a bare flag or a=b=c. For example, access_token=abc&scope=repo%2Cuser
        // yields token abc and raw scope repo%2Cuser.
        StringUtil.split(resultString, "&", false).forEach(x -> {
            final var keyValue = x.split("=");
            if (keyValue.length == 2) {
                map.put(keyValue[0], keyValue[1]);
            }
        });

        // The error field is checked first, so a reply carrying both an error and a token still
        // fails.
        final var responseError = (String) map.get("error");
        if (responseError != null) {
            throw new IOException("Request failed: '" + responseError + "'");
        }

        final var token = (String) map.get("access_token");
        if (token == null) {
            throw new IOException("Unexpected response: 'access_token' expected.");
        }

        final var scopes = (String) map.get("scope");
        if (scopes == null) {
            throw new IOException("Unexpected response: 'scopes' expected.");
        }

        try {
            // Only the scope value is URL-decoded, giving repo,user in the example above. A
            // malformed escape such as %zz makes URLDecoder throw IllegalArgumentException, which
            // becomes an IOException.
            return new ApiPair(token, URLDecoder.decode(scopes, StandardCharsets.UTF_8));
        } catch (final IllegalArgumentException e) {
            throw new IOException("Unexpected response: 'scopes' has bad encoding.");
        }
    }

    @NotNull
    private static List getRequestedScopes() {
        final var result = StringUtil.split(scopesProp.getValue(), ", ", false);
        return result;
    }
}
