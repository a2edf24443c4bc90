package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * What the credentials of hosting providers are created within.
 */
public interface CredentialsContext {
    /** Records the use of the hosting providers' services. */
    @NotNull
    UsageStats getEventLog();

    /** Runs the requests to the hosting providers' services. */
    @NotNull
    Executor getCertificateStore();
}
