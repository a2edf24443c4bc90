/*
 * Base of JSON REST clients. For each attempt, send creates an Exchange and calls open, which
 * prepares an HTTP connection with the TLS settings, the Accept header and Basic credentials, then
 * hands that connection to the Exchange. The Exchange writes the body, reads the status and parses
 * the answer. Error answers go through handleError, which can wait and ask for a repeat on 429 or
 * 503. send loops until an attempt returns a result or throws, and gives up after three attempts.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A client of a hosting provider's JSON REST API: sends the requests with the provider's media types, certificates,
 * proxy and credentials and parses the answers.
 */
abstract class RestConnection {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.rest");
    /**
     * Total attempts per request: attempts 1 and 2 may be repeated, but the third never is.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Longest Retry-After wait, in seconds, that is honoured; a longer value fails the request at
     * once.
     */
    private static final long MAX_RETRY_WAIT_SECONDS = 30;

    @NotNull
    private final Charset readCharset;
    @NotNull
    private final Charset writeCharset;
    @NotNull
    private final Charset authCharset;
    @NotNull
    private final TlsSettings tlsSettings;
    @NotNull
    private final UrlConnectionFactory connectionFactory;
    @NotNull
    private final String accept;

    protected RestConnection(@NotNull Charset readCharset, @NotNull Charset writeCharset, @NotNull Charset authCharset,
                             @NotNull TlsSettings tlsSettings, @NotNull UrlConnectionFactory connectionFactory,
                             @NotNull String... mediaTypes) {
        this.readCharset = readCharset;
        this.writeCharset = writeCharset;
        this.authCharset = authCharset;
        this.tlsSettings = tlsSettings;
        this.connectionFactory = connectionFactory;
        // Media types are joined into one Accept value, e.g. "a/json" and "b/json" give "a/json,
        // b/json".
        this.accept = String.join(", ", mediaTypes);
    }

    /**
     * @return the charset of the name, or UTF-8 when the name is unknown
     */
    @NotNull
    protected static Charset toCharset(@Nullable String name) {
        try {
            // Charset.forName throws IllegalArgumentException, or one of its subclasses, for a
            // null, illegal or unsupported name, and each of these cases falls back to UTF-8.
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /**
     * GETs the resource and returns its parsed JSON, which must be of the given type (if any).
     */
    @Nullable
    @SneakyThrows(IOException.class)
    public Object fetch(@NotNull String url, @Nullable Class type) {
        // SneakyThrows lets the checked IOException from send propagate without a throws clause,
        // so callers receive it unchecked.
        return send("GET", url, null, type);
    }

    @Nullable
    protected Object send(@NotNull String method, @NotNull String url, @Nullable JSONObject body, @Nullable Class type) throws IOException {
        // Each pass is one attempt with a fresh Exchange; only a repeat flagged by the exchange
        // loops, and every other outcome returns or throws.
        for (int attempt = 1; ; attempt++) {
            // mayRepeat is true only while attempt is below 3, so a failure on the third attempt
            // throws instead of looping.
            final Exchange exchange = new Exchange(method, url, body, attempt < MAX_ATTEMPTS);
            open(url, exchange);
            if (exchange.repeat) {
                continue;
            }
            final Object result = exchange.result;
            // A null result passes the type check; a JSON array received when JSONObject.class is
            // expected is rejected.
            if (type != null && result != null && !type.isInstance(result)) {
                throw new IOException("Unexpected answer of " + url + ": expected " + type.getSimpleName());
            }
            return result;
        }
    }

    /**
     * Opens an HTTP connection to the URL, prepared with the headers, certificates and credentials, and lets the
     * callback send the request and read the answer.
     */
    protected void open(@NotNull String url, @NotNull RequestCallback callback) throws IOException, AzureHttpException {
        // URI.create(...).toURL() needs an absolute URL. Anything that does not open an
        // HttpURLConnection, such as a file URL, is refused.
        final URLConnection urlConnection = connectionFactory.openConnection(URI.create(url).toURL());
        if (!(urlConnection instanceof HttpURLConnection connection)) {
            throw new AzureHttpException("Not an HTTP URL: " + url);
        }
        try {
            JsonPaths.configure(connection, tlsSettings, url, new BooleanFlag(false), new BooleanFlag(false));
            connection.setRequestProperty("Accept", accept);
            final String host = connection.getURL().getHost();
            // Credentials are looked up by host name, or by the whole URL when it has no host.
            final Credentials credentials = tlsSettings.createCredentials(host != null ? host : url);
            final String user = credentials.getUserName();
            // Basic authentication is sent only when there is a non-empty user name, and a null
            // password counts as empty, e.g. user "u" with no password sends the base64 of "u:"
            // encoded in authCharset.
            if (user != null && !user.isEmpty()) {
                final String password = credentials.getPassword() != null ? credentials.getPassword() : "";
                connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(authCharset)));
            }
            callback.handle(connection);
        } finally {
            // Disconnecting in finally runs even when the callback throws, so each attempt ends
            // its connection before a repeat opens a new one.
            connection.disconnect();
        }
    }

    /**
     * Called for an answer with an error status.
     *
     * @return true to repeat the request, false to fail with the exception
     */
    protected boolean handleError(@NotNull String url, @NotNull HttpResponse response, @NotNull IOException exception, @Nullable JSONObject json) throws IOException {
        final int statusCode = response.getStatusCode();
        final String retryAfter = response.getHeader("Retry-After");
        // Only 429 and 503 with a Retry-After given as whole seconds are repeated; the date form
        // of the header, or any other status, goes straight to handleErrorResponse.
        if ((statusCode == 429 || statusCode == 503) && retryAfter != null && retryAfter.trim().matches("\\d+")) {
            final long seconds = Long.parseLong(retryAfter.trim());
            if (seconds <= MAX_RETRY_WAIT_SECONDS) {
                LOG.debug("Repeating request to " + url + " after " + seconds + "s (" + statusCode + ")");
                try {
                    // E.g. Retry-After 5 sleeps for 5000 ms on the calling thread before send
                    // opens the next attempt.
                    Thread.sleep(seconds * 1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and turns the interruption into an IOException,
                    // so the request stops instead of repeating.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException(e.getMessage());
                }
                return true;
            }
        }
        // If this returns without throwing, the Exchange throws its generic HttpStatusException
        // with the status code.
        handleErrorResponse(statusCode, json, exception);
        return false;
    }

    /**
     * Throws an exception with the message of the server's error answer, if it has one.
     */
    protected void handleErrorResponse(int statusCode, @Nullable JSONObject json, @NotNull IOException exception) throws HttpStatusException {
        // Uses the server's text only when the error JSON holds a string "message"; without one,
        // the method returns normally.
        final String message = JsonPaths.find(json, "message", String.class);
        if (message != null) {
            throw HttpStatusException.create(message, exception, statusCode);
        }
    }

    @Nullable
    private Object read(@Nullable InputStream stream, boolean strict) throws IOException {
        // A connection without a stream, such as an error answer without a body, gives null.
        if (stream == null) {
            return null;
        }
        // Closing the reader also closes the stream once the JSON has been parsed.
        try (Reader reader = new InputStreamReader(stream, readCharset)) {
            return new JSONParser().parse(reader);
        } catch (ParseException e) {
            // Success answers are parsed strictly and fail on invalid JSON. Error answers are
            // parsed leniently, so a non-JSON error page still ends in the status exception.
            if (strict) {
                throw new IOException("Invalid JSON answer: " + e, e);
            }
            return null;
        }
    }

    /**
     * Sends the request on an opened connection and reads its answer.
     */
    protected interface RequestCallback {
        void handle(@NotNull HttpURLConnection connection) throws IOException;
    }

    /**
     * The status and headers of an answer.
     */
    protected static final class HttpResponse {
        @NotNull
        private final HttpURLConnection connection;
        /**
         * The status is read once, here; getResponseCode sends the request if it has not been sent
         * yet and can throw IOException.
         */
        private final int statusCode;

        HttpResponse(@NotNull HttpURLConnection connection) throws IOException {
            this.connection = connection;
            this.statusCode = connection.getResponseCode();
        }

        public int getStatusCode() {
            return statusCode;
        }

        @Nullable
        public String getHeader(@NotNull String name) {
            return connection.getHeaderField(name);
        }
    }

    private final class Exchange implements RequestCallback {
        @NotNull
        private final String method;
        @NotNull
        private final String url;
        @Nullable
        private final JSONObject body;
        /**
         * False on the last attempt, so that attempt never asks for a repeat.
         */
        private final boolean mayRepeat;
        /**
         * result and repeat are the outputs that send reads after open returns.
         */
        @Nullable
        private Object result;
        private boolean repeat;

        private Exchange(@NotNull String method, @NotNull String url, @Nullable JSONObject body, boolean mayRepeat) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.mayRepeat = mayRepeat;
        }

        @Override
        public void handle(@NotNull HttpURLConnection connection) throws IOException {
            // The method must be set before the output stream is opened, because opening it
            // connects the request.
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                // The body is encoded with writeCharset, and the same charset name is declared in
                // Content-Type.
                connection.setRequestProperty("Content-Type", "application/json; charset=" + writeCharset.name());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toJSONString().getBytes(writeCharset));
                }
            }
            final HttpResponse response = new HttpResponse(connection);
            final int statusCode = response.getStatusCode();
            LOG.debug(method + " " + url + " -> " + statusCode);
            if (statusCode < 400) {
                // Any status below 400 counts as success. A 204 No Content gives null without
                // reading the stream.
                result = statusCode == HttpURLConnection.HTTP_NO_CONTENT ? null : read(connection.getInputStream(), true);
                return;
            }
            final Object error = read(connection.getErrorStream(), false);
            final IOException exception = new IOException("The server answered " + statusCode + " " + connection.getResponseMessage() + " (" + method + " " + url + ")");
            // A repeat needs both a request from handleError and permission for this attempt;
            // error JSON that is not an object, such as an array, is passed on as null.
            repeat = handleError(url, response, exception, error instanceof JSONObject json ? json : null) && mayRepeat;
            if (!repeat) {
                // Reached whenever no repeat happens, including when handleError asked for one on
                // the last attempt.
                throw new HttpStatusException(exception, statusCode);
            }
        }
    }
}
