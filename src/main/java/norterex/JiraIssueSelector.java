/*
 * Builds a commit message from a Jira issue key and its summary. When the summary is known or no
 * server is configured, select hands the message over at once. Otherwise a daemon thread fetches
 * the summary through readSummary and posts the message to the UI thread with UiThread.runLater.
 * After a failed or interrupted read the consumer still gets the message, holding only the key.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Consumer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the commit message of a Jira issue: its key and summary, the summary read from the server's REST API
 * when it is not known yet.
 */
public final class JiraIssueSelector {
    private static final Logger LOG = LoggerFactory.getLogger("jira");

    @NotNull
    private final String key;
    @Nullable
    private final String summary;
    @NotNull
    private final JiraSettings settings;
    @NotNull
    private final UiContext uiContext;

    private JiraIssueSelector(@NotNull String key, @Nullable String summary, @NotNull JiraSettings settings, @NotNull UiContext uiContext) {
        this.key = key;
        this.summary = summary;
        this.settings = settings;
        this.uiContext = uiContext;
    }

    @NotNull
    public static JiraIssueSelector create(@NotNull String key, @Nullable String summary, @NotNull JiraSettings settings,
                                           @NotNull UiContext uiContext) {
        return new JiraIssueSelector(key, summary, settings, uiContext);
    }

    /** Hands the message to the consumer on the UI thread; reads the summary in the background first if needed. */
    public void select(@NotNull Consumer<String> onMessage) {
        // With no summary and no server, format(null) gives the key with a trailing space, e.g.
        // "PROJ-123 ".
        if (summary != null || settings.getServerUrl() == null) {
            onMessage.accept(format(summary));
            return;
        }
        final Thread thread = new Thread(() -> {
            String read = null;
            try {
                read = readSummary();
            } catch (IOException | ParseException e) {
                LOG.warn("Reading Jira issue " + key + " failed", e);
                final String error = e.getMessage();
                // The message is taken here so the dialog, which runs later on the UI thread,
                // shows it; the code below still delivers the key-only message.
                UiThread.runLater(() -> Dialogs.showError("jira.readFailed", "Jira", "Reading the issue " + key + " failed.", error, false, uiContext));
            } catch (InterruptedException e) {
                // Restores the interrupt flag; read stays null, so the consumer gets the key
                // alone.
                Thread.currentThread().interrupt();
            }
            final String message = format(read);
            UiThread.runLater(() -> onMessage.accept(message));
        }, "Jira issue " + key);
        // As a daemon thread, a pending request does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    @NotNull
    private String format(@Nullable String issueSummary) {
        // A blank summary counts as missing; key "PROJ-123" with summary "  Fix login " gives
        // "PROJ-123 Fix login".
        return issueSummary == null || issueSummary.isBlank() ? key + " " : key + " " + issueSummary.trim();
    }

    @Nullable
    private String readSummary() throws IOException, InterruptedException, ParseException {
        // The key is URL-encoded, and only the summary field is asked for; for PROJ-123 the path
        // ends in /rest/api/2/issue/PROJ-123?fields=summary.
        final URI uri = URI.create(settings.getServerUrl() + "/rest/api/2/issue/" + URLEncoder.encode(key, StandardCharsets.UTF_8) + "?fields=summary");
        // A request that exceeds 30 seconds fails with an HttpTimeoutException, an IOException, so
        // select reports it like other read failures.
        final HttpRequest.Builder request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30)).header("Accept", "application/json").GET();
        final String authorization = settings.getAuthorization();
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        final HttpResponse<String> response = java.net.http.HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Any status but 200 becomes an IOException that select logs and shows as an error.
        if (response.statusCode() != 200) {
            throw new IOException("HTTP " + response.statusCode() + " from " + uri);
        }
        final JSONObject issue = (JSONObject) new JSONParser().parse(response.body());
        final JSONObject fields = (JSONObject) issue.get("fields");
        // A response without "fields" gives null, and the message then holds the key alone.
        return fields != null ? (String) fields.get("summary") : null;
    }
}
