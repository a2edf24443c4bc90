package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Git executable (or one of its tools) is not set up or could not be run.
 */
public class GitExecutableException extends GitException {
    public GitExecutableException(@NotNull String message, @NotNull String details, Throwable cause) {
        super(message, details, cause);
    }

    @NotNull
    public static GitExecutableException notConfigured(@NotNull String executable) {
        return new GitExecutableException("No " + executable + " executable is configured.",
                                          "Set the path of the " + executable + " executable in the preferences.", null);
    }

    @NotNull
    public static GitExecutableException notFound(@NotNull String executable) {
        return new GitExecutableException("The " + executable + " executable was not found.",
                                          "Check the path of the " + executable + " executable in the preferences.", null);
    }

    @NotNull
    public static GitExecutableException fromProcessException(@NotNull ProcessException e) {
        return new GitExecutableException("The Git executable could not be run: " + e.getMessage(),
                                          "Check the path of the Git executable in the preferences.", e);
    }
}
