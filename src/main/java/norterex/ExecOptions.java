package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * How a process is run; the defaults add nothing to the environment of the Git process.
 */
final class ExecOptions implements ProcessListener {
    private static final ExecOptions DEFAULTS = new ExecOptions(List.of());

    @NotNull
    private final List<GitEnvironmentExtension> extensions;

    private ExecOptions(@NotNull List<GitEnvironmentExtension> extensions) {
        this.extensions = extensions;
    }

    @NotNull
    static ExecOptions defaults() {
        return DEFAULTS;
    }

    @NotNull
    @Override
    public List<GitEnvironmentExtension> getExtensions() {
        return extensions;
    }
}
