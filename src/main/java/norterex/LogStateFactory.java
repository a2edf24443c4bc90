package norterex;

/**
 * Creates the parts of a log's state that depend on the window showing it.
 */
public interface LogStateFactory {
}
