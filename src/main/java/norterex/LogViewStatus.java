package norterex;

/**
 * The state of a node of the log window's tree of repositories.
 */
public interface LogViewStatus {
}
