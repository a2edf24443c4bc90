package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A git process ended with an exit code that tells that it failed; the details hold what it wrote.
 */
public class GitCommandFailedException extends GitException {
    public GitCommandFailedException(@Nullable String message, @Nullable String details) {
        super(message, details);
    }
}
