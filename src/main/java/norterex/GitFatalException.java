package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git command stopped on a conflict it could not resolve; keeps the message and details of the failure.
 */
public class GitFatalException extends GitException {
    private GitFatalException(@NotNull GitCommandFailedException cause) {
        super(cause.getMessage(), cause.getDetails(), cause);
    }

    @NotNull
    public static GitFatalException wrap(@NotNull GitCommandFailedException cause) {
        return new GitFatalException(cause);
    }
}
