/*
 * Turns a throwable into a plain-text report and logs the throwable. The report starts with
 * product name, version, build number, Java version and operating system. When a crash URL is
 * configured and the handler agrees, the report is posted as UTF-8 text on the executor. The
 * handler is asked on the calling thread, before any network work.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends reports of crashes to the configured URL, once the handler agreed.
 */
public final class CrashReporter {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.crash");

    /** Decides whether a report is sent, e.g. by asking the user. */
    public interface Handler {
        boolean confirmSend(@NotNull String report);
    }

    private final LicenseContext build;
    @Nullable
    private final String bugReportUrl;
    @Nullable
    private final String crashReportUrl;
    private final Handler handler;
    private final Executor executor;

    private CrashReporter(@NotNull LicenseContext build, @Nullable String bugReportUrl, @Nullable String crashReportUrl, @NotNull Handler handler,
                          @NotNull Executor executor) {
        this.build = build;
        this.bugReportUrl = bugReportUrl;
        this.crashReportUrl = crashReportUrl;
        this.handler = handler;
        this.executor = executor;
    }

    /**
     * @param bugReportUrl   where bug reports go, null to send none
     * @param crashReportUrl where crash reports go, null to send none
     */
    @NotNull
    public static CrashReporter create(@NotNull LicenseContext build, @Nullable String bugReportUrl, @Nullable String crashReportUrl,
                                       @NotNull Handler handler, @NotNull Executor executor) {
        return new CrashReporter(build, bugReportUrl, crashReportUrl, handler, executor);
    }

    /**
     * The report is built before anything else, so the handler is shown exactly the text that
     * would be posted.
     */
    public void report(@NotNull Throwable t) {
        final String report = createReport(build, t);
        LOG.error("crash", t);
        // The null check comes first, so with no crash URL the handler is never asked. Only the
        // posting is moved to the executor, so a blocking confirmSend, such as a dialog, holds up
        // the caller and not the upload.
        if (crashReportUrl != null && handler.confirmSend(report)) {
            executor.execute(() -> post(crashReportUrl, report));
        }
    }

    @NotNull
    static String createReport(@NotNull LicenseContext build, @NotNull Throwable t) {
        final StringWriter text = new StringWriter();
        final PrintWriter writer = new PrintWriter(text);
        writer.println(ProductInfo.getName() + " " + build.getVersion() + " build " + build.getBuildNumber());
        writer.println("Java " + JavaInfo.getVersion() + ", " + LicenseSettings.osName + " " + LicenseSettings.osVersion);
        t.printStackTrace(writer);
        writer.flush();
        return text.toString();
    }

    /** Posts the text; failures are only logged. */
    static void post(@NotNull String url, @NotNull String text) {
        // URI.create throws IllegalArgumentException for a malformed URL, and that is caught like
        // an I/O failure, so a bad setting never escapes the executor task. Reading the response
        // code completes the exchange; an error status is only logged and counts as sent.
        try {
            final HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            LOG.info("report sent: HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException | IllegalArgumentException e) {
            LOG.warn("could not send the report to " + url, e);
        }
    }
}
