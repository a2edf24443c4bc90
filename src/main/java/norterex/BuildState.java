package norterex;

/**
 * The state of a TeamCity build.
 */
public enum BuildState {
    success, failure, pending, unknown
}
