/*
 * Gives each transport instance its own numeric credential id and connects the
 * GitEnvironmentExtension callbacks to the subclass hooks. The environment is filled with that id
 * and the configuration is passed on unchanged. Use is reported from isActive, and the end of a
 * Git command hands its result to onCompleted. Cancel tokens pass through untouched, and the
 * command line and disposal are left alone.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the transports that hand credentials to a Git process through its environment and configuration.
 */
public abstract class AbstractTransport implements GitEnvironmentExtension {
    /**
     * Shared by all transports; it is off by default and is read without a restart.
     */
    protected static final BooleanProperty injectorLogging = new InjectorLoggingProperty();

    // the askpass program and the credential helper read the id as a number
    private static final AtomicLong nextCredentialId = new AtomicLong(System.currentTimeMillis());

    /**
     * Seeded with the start time in milliseconds and incremented once per instance, so ids are
     * distinct within the process; a seed of 1000 gives the first transport 1001 and the second
     * 1002.
     */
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

    @Override
    public void fillEnvironment(@NotNull Map<String, String> env) {
        configureEnvironment(credentialId, env);
    }

    @Override
    public void fillConfig(@NotNull Map<String, List<String>> config) {
        configureForGit(config);
    }

    @NotNull
    @Override
    public CancelToken wrapCancelToken(@NotNull CancelToken token) {
        return token;
    }

    @Override
    public boolean isInUse() {
        return isActive();
    }

    @Override
    public void onFinished(@NotNull GitCommandState state) {
        try {
            // onFinished declares no checked exception, so a failing onCompleted is rethrown as an
            // unchecked GitRuntimeException that keeps the message and cause.
            onCompleted(state.getResult());
        } catch (GitException e) {
            throw new GitRuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void adjustCommandLine(@NotNull List<String> commandLine, @Nullable Path directory, @NotNull CommandSettings settings) {
    }

    @Override
    public void dispose() {
    }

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
