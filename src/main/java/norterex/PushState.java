/*
 * Whether a commit can be pushed, is already pushed, or is unknown.
 */
package norterex;

public enum PushState {
    pushable,
    pushed,
    unknown
}
