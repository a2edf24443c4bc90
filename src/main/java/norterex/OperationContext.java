package norterex;

/**
 * Runs the Git commands of an operation on a repository.
 */
public interface OperationContext extends CommandExecutor {
}
