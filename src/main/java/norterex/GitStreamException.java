package norterex;

/**
 * Reading the output of a Git command failed.
 */
public class GitStreamException extends GitException {
    public GitStreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
