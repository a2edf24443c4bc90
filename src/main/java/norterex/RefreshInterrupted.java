package norterex;

/**
 * A refresh of a repository's files was stopped before it finished.
 */
public class RefreshInterrupted extends RuntimeException {
    public RefreshInterrupted(String message) {
        super(message);
    }
}
