package norterex;

/**
 * Creates and runs the Git commands of a Git client; it also describes the repository the commands run in.
 */
public interface CommandFactory extends OperationContext, RepoProps {
}
