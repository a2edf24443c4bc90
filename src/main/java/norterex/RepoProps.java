package norterex;

/**
 * Properties of the repository a command runs in; they run its Git commands too.
 */
public interface RepoProps extends CommandExecutor {
}
