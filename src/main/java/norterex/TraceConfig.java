/*
 * Supplies tracing with its bug and crash URLs, an on/off switch, a license context and an
 * executor.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface TraceConfig {
    @NotNull
    String getBugTraceUrl();

    @NotNull
    String getCrashTraceUrl();

    boolean isTraceEnabled();

    @NotNull
    LicenseContext getLicenseContext();

    @NotNull
    Executor getExecutor();
}
