/*
 * Base for connections to language-model services: subclasses implement send, and request passes
 * straight through to it. The protected helpers serve subclasses. postJson POSTs a JSON body over
 * HttpURLConnection and writes a transcript of the exchange to the stream from the AiLogWriter:
 * URL, request properties, sent body, received body, and on failure the error body and stack
 * trace. It then hands a UTF-8 reader over the response to a handler. parseJson turns response
 * text into a JSONObject and reports bad input as IOException.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

abstract class AbstractLlmConnection {
    private static final Logger log = LoggerFactory.getLogger("norterex.ai.connection");

    /**
     * Receives the transcript of every postJson call and is fixed at construction.
     */
    private final @NotNull AiLogWriter writer;

    public abstract void send(
            final @NotNull RepoRef repo,
            final @NotNull String prompt,
            final @NotNull TokenSink<String> sink);

    /** Sends the prompt; the I/O errors and the cancellation that {@link #send} throws reach the caller. */
    public final void request(
            final @NotNull RepoRef repo,
            final @NotNull String prompt,
            final @NotNull TokenSink<String> sink) throws IOException, RequestCancelledException {
        send(repo, prompt, sink);
    }

    protected AbstractLlmConnection(final @NotNull AiLogWriter writer) {
        this.writer = writer;
    }

    protected final void postJson(
            final @NotNull URI target,
            final @NotNull JSONObject body,
            final @NotNull TokenSink<HttpURLConnection> headerCustomizer,
            final @NotNull BiFunction<String, Integer, String> errorExtractor,
            final @NotNull TokenSink handler
    ) {
        // Precondition: the AI preference must be on. The assertion runs before any log output is
        // written or any connection is made.
        Assertions.isTrue(AiPreferences.enabledProperty.get());
        writer.writeLog(outputStream -> {
            final String requestBody = body.toJSONString();

            // Stays null until the cast succeeds. A failure in openConnection or a non-HTTP scheme
            // therefore skips the error-stream lookup in the catch and the disconnect in finally.
            HttpURLConnection con = null;
            try {
                URLConnection urlConnection = target.toURL().openConnection();
                //noinspection ConstantConditions
                if (!(urlConnection instanceof HttpURLConnection)) {
                    throw new IOException("Connecting using protocol '" + urlConnection.getURL().getProtocol() +
                            "' is not supported.");
                }
                con = (HttpURLConnection) urlConnection;
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");

                // Runs after the method and Content-Type are set, so it can add headers or
                // override them. It also runs before the PROPERTIES section is logged and the body
                // is written, so its headers are both sent and logged.
                headerCustomizer.accept(con);

                // 5 minutes
                con.setConnectTimeout(5 * 60 * 1000);
                con.setReadTimeout(5 * 60 * 1000);

                outputStream.write("URL\n".getBytes(StandardCharsets.UTF_8));
                outputStream.write(target.toString().getBytes(StandardCharsets.UTF_8));
                outputStream.write("\n\n".getBytes(StandardCharsets.UTF_8));

                outputStream.write("PROPERTIES\n".getBytes(StandardCharsets.UTF_8));
                Map<String, List<String>> header = con.getRequestProperties();
                // Names are sorted so the log order is stable. Each value is the list of values
                // for that name, so a line reads like 'Content-Type: [application/json]'.
                for (String name : Lists.sorted(header.keySet())) {
                    outputStream.write((name + ": " + header.get(name)).getBytes(StandardCharsets.UTF_8));
                    outputStream.write("\n".getBytes(StandardCharsets.UTF_8));
                }
                outputStream.write("\n".getBytes(StandardCharsets.UTF_8));

                outputStream.write("SEND\n".getBytes(StandardCharsets.UTF_8));
                // The body goes through a LoggingOutputStream that wraps the request stream and
                // the log stream. Closing it at the end of the try-with-resources finishes the
                // upload before the response code is read.
                try (OutputStream os = new LoggingOutputStream(Streams.requestBodyOf(con), outputStream)) {
                    os.write(requestBody.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }

                // Only exactly 200 counts as success. A 201 or 204 also becomes an IOException,
                // which the catch below turns into a message taken from the error body.
                int code = con.getResponseCode();
                if (code != 200) {
                    throw new IOException("HTTP error " + code);
                }

                outputStream.write("\n\nRECEIVE\n".getBytes(StandardCharsets.UTF_8));
                // The reader is closed when handler.accept returns, so the handler must consume
                // the whole response inside that call.
                try (
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        new LoggingInputStream(Streams.responseBodyOf(con), outputStream),
                                        StandardCharsets.UTF_8
                                )
                        )
                ) {
                    handler.accept(reader);
                }
            } catch (IOException e) {
                String error = null;
                String cause = null;

                if (con != null) {
                    // HttpURLConnection returns an error stream only when the server answered with
                    // an error and a body; otherwise the cause comes from the exception.
                    final InputStream err = con.getErrorStream();
                    if (err != null) {
                        final int code = con.getResponseCode();
                        error = new String(Streams.readAll(err), StandardCharsets.UTF_8);
                        // The extractor gets the error body and status code and may return null.
                        // In that case the raw body is used, unless it is empty or starts with
                        // '<html>'. Example: a 401 with an HTML page falls through to the
                        // exception message 'HTTP error 401'.
                        cause = errorExtractor.apply(error, code);
                        if (cause == null && error.length() > 0 && !error.startsWith("<html>")) {
                            cause = error;
                        }
                    }
                }

                if (cause == null) {
                    cause = e.getMessage();
                }
                // Logged once here. The rethrown IOException carries the same cause text as its
                // message and keeps the original exception as its cause.
                log.error(cause, e);

                outputStream.write(("\n\nERROR\n" + (error != null ? error + "\n" : "")).getBytes(StandardCharsets.UTF_8));
                e.printStackTrace(new PrintStream(outputStream, true, StandardCharsets.UTF_8));

                throw new IOException(cause, e);
            } finally {
                // Runs on success and failure alike.
                if (con != null) {
                    con.disconnect();
                }
            }
        });
    }

    @SneakyThrows
    final protected JSONObject parseJson(final String body) throws IOException {
        final Object json;
        try {
            json = new JSONParser().parse(body);
        } catch (ParseException e) {
            throw new IOException(e);
        }
        if (!(json instanceof JSONObject)) {
            throw new IOException("Unexpected response (JSON expected)");
        }
        return (JSONObject) json;
    }
}
