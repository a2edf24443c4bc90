package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the transports that hand credentials to a Git process through its environment and configuration.
 */
public abstract class AbstractTransport {
    protected static final BooleanProperty injectorLogging = new InjectorLoggingProperty();

    // the askpass program and the credential helper read the id as a number
    private static final AtomicLong nextCredentialId = new AtomicLong(System.currentTimeMillis());

    private final String credentialId = String.valueOf(nextCredentialId.incrementAndGet());

    protected AbstractTransport() {
    }

    @NotNull
    protected final String getCredentialId() {
        return credentialId;
    }

    protected abstract void configureEnvironment(String credentialId, @NotNull Map<String, String> env);

    public abstract void configureForGit(@NotNull Map<String, List<String>> conf);

    @NotNull
    public abstract Options prepare(@NotNull Options options);

    public abstract boolean isActive();

    protected abstract void onCompleted(@NotNull TransportResult result) throws GitException;

    @NotNull
    protected static String getScriptPath(@NotNull String name) {
        return ScriptEnvironmentExtension.getScriptPath(name);
    }

    protected static void addInstallationEnv(@NotNull LicenseInfo installation, @NotNull Map<String, String> env) {
        ScriptEnvironmentExtension.putCommonEnvironment(installation, env);
    }

    private static final class InjectorLoggingProperty extends @QPropDescB(
            key = "injectorLogging",
            def = false,
            needsRestart = false,
            desc = "If `true`, the credential helper and askpass script write log files.") BooleanProperty {
    }
}
