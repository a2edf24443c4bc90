package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The result of a finished Git job: its exit code and the lines it printed.
 */
public final class JobData {
    private final int exitCode;
    private final List<String> output;
    private final List<String> errors;

    public JobData(int exitCode, @NotNull List<String> output, @NotNull List<String> errors) {
        this.exitCode = exitCode;
        this.output = List.copyOf(output);
        this.errors = List.copyOf(errors);
    }

    public int getExitCode() {
        return exitCode;
    }

    @NotNull
    public List<String> getOutput() {
        return output;
    }

    @NotNull
    public List<String> getErrors() {
        return errors;
    }
}
