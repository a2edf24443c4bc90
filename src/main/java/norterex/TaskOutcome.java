/*
 * The four possible results of a task: success, retry, abort or skip.
 */
package norterex;

public enum TaskOutcome {
    SUCCESS,

    RETRY,

    ABORT,

    SKIP,

}
