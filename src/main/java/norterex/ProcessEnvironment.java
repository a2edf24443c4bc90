package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The environment extensions of one Git process: they add environment variables and configuration and may wrap
 * its cancel token.
 */
public final class ProcessEnvironment {
    private final List<GitEnvironmentExtension> extensions;
    @Nullable
    private CancelToken token;

    public ProcessEnvironment(@NotNull List<GitEnvironmentExtension> extensions) {
        this.extensions = List.copyOf(extensions);
    }

    public void applyEnvironment(@NotNull Map<String, String> env) {
        for (GitEnvironmentExtension extension : extensions) {
            extension.fillEnvironment(env);
        }
    }

    public void collectConfigs(@NotNull Map<String, List<String>> configs) {
        for (GitEnvironmentExtension extension : extensions) {
            extension.fillConfig(configs);
        }
    }

    @NotNull
    public CancelToken wrapCancelToken(@NotNull CancelToken cancelToken) {
        CancelToken wrapped = cancelToken;
        for (GitEnvironmentExtension extension : extensions) {
            wrapped = extension.wrapCancelToken(wrapped);
        }
        token = wrapped;
        return wrapped;
    }

    /** Tells the extensions how the process ended. */
    public void setResult(@NotNull ExecutionResult result) {
        final GitCommandState state = new GitCommandState(result.toTransportResult());
        for (GitEnvironmentExtension extension : extensions) {
            extension.onFinished(state);
        }
    }

    /** Whether the process was cancelled through the wrapped token, e.g. because the user cancelled a login. */
    public boolean isCancelled() {
        return token != null && token.isCancelled();
    }
}
