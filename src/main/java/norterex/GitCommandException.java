package norterex;

/**
 * A git command that ran but failed; its message is the command's error output.
 */
public class GitCommandException extends GitException {
    public GitCommandException(String message, String details) {
        super(message, details);
    }
}
