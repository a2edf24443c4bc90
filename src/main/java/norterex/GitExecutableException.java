/*
 * Error for a Git executable, or one of its tools, that cannot be used. Static factories build
 * user-facing messages that point to the preferences.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Git executable (or one of its tools) is not set up or could not be run.
 */
public class GitExecutableException extends ProcessException {
    public GitExecutableException(@NotNull String message) {
        super(message);
    }

    public GitExecutableException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }

    @NotNull
    public static GitExecutableException notConfigured(@NotNull String executable) {
        // The given name is inserted into the message as it stands, for example "No git executable
        // is configured".
        return new GitExecutableException("No " + executable + " executable is configured. Set its path in the preferences.");
    }

    @NotNull
    public static GitExecutableException notFound(@NotNull String executable) {
        return new GitExecutableException("The " + executable + " executable was not found. Check its path in the preferences.");
    }

    @NotNull
    public static GitExecutableException fromProcessException(@NotNull ProcessException e) {
        // The process error's message is added after a fixed prefix, and the process error is kept
        // as the cause.
        return new GitExecutableException("The Git executable could not be run: " + e.getMessage(), e);
    }
}
