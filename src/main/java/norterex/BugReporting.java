/*
 * Every reported error is logged, appended as a line to bug-reports.txt in the log directory, and
 * posted to the bug trace URL on the trace config's executor when the settings allow it. The log
 * directory, settings and trace config are static volatile fields set separately by their setters.
 * Each is read once into a local per report, and one left null only skips its step.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records the reported errors in the log directory and passes them to the trace URL if tracing is enabled and
 * the user agreed to send stack traces.
 */
public final class BugReporting {
    private static final BugReporting INSTANCE = new BugReporting();
    private static final Logger LOG = LoggerFactory.getLogger("norterex.bugreport");

    @Nullable
    private static volatile Path logDir;
    @Nullable
    private static volatile AppSettings settings;
    @Nullable
    private static volatile TraceConfig traceConfig;

    private BugReporting() {
    }

    @NotNull
    public static BugReporting getInstance() {
        return INSTANCE;
    }

    public static void setLogDir(@NotNull Path dir) {
        logDir = dir;
    }

    public static void setSettings(@NotNull AppSettings appSettings) {
        settings = appSettings;
    }

    public static void setTraceEndpoints(@Nullable TraceConfig config) {
        traceConfig = config;
    }

    public void report(@NotNull Throwable t) {
        report("", t);
    }

    public void report(@NotNull String prefix, @NotNull Throwable t) {
        LOG.error(prefix + t, t);

        final TraceConfig config = traceConfig;
        // With a trace config, the text written and posted is the full crash report built from its
        // license context; without one, it is just the throwable's toString. Both come after the
        // prefix.
        final String report = prefix + (config != null
                ? CrashReporter.createReport(config.getLicenseContext(), t)
                : t.toString());
        final Path dir = logDir;
        if (dir != null) {
            try {
                Files.writeString(dir.resolve("bug-reports.txt"), report + "\n", StandardCharsets.UTF_8,
                                  StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                LOG.warn("could not write the bug report", e);
            }
        }

        final AppSettings appSettings = settings;
        // Posting needs all four: a config, tracing enabled, settings present, and the
        // send-stacktraces flag exactly true, so a null flag counts as no.
        if (config != null && config.isTraceEnabled() && appSettings != null && Boolean.TRUE.equals(appSettings.getSendStacktraces())) {
            config.getExecutor().execute(() -> CrashReporter.post(config.getBugTraceUrl(), report));
        }
    }
}
