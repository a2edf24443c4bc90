package norterex;

/**
 * Runs Git commands for a repository directory.
 */
public interface CommandExecutor {
    String getDirectory() throws CancelledException, GitIoException;
}
