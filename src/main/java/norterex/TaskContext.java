package norterex;

/**
 * The context in which commands that rewrite the history run.
 */
public interface TaskContext {
    /** The context of commands started from the log's commit actions. */
    TaskContext DEFAULT = new TaskContext() {
    };
}
