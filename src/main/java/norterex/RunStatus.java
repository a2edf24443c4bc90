/*
 * Possible states of a workflow run; each constant's name is exactly its lowercase text.
 */
package norterex;

public enum RunStatus {
    success, failure, pending
}
