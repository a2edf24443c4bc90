package norterex;

/**
 * Thrown when a diff is not computed because it was skipped, e.g. for a binary or too large file.
 */
public class DiffSkippedException extends GitException {
    public DiffSkippedException(String message) {
        super(message);
    }
}
