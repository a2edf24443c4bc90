package norterex;

import java.util.concurrent.Executor;

/**
 * Runs the tasks of a window, such as opening a log or a blame, in the background.
 */
public interface TaskExecutor extends Executor {
}
