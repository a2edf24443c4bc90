/*
 * Holds the string ids of the Blame window's commit-navigation, back and line-history commands as
 * constants, and a private constructor keeps the class from being instantiated.
 */
package norterex;

/**
 * The ids of the commands of the Blame window.
 */
public final class BlameCommands {
    public static final String FIRST_COMMIT = "blame.firstCommit";
    public static final String PREVIOUS_COMMIT = "blame.previousCommit";
    public static final String NEXT_COMMIT = "blame.nextCommit";
    public static final String LAST_COMMIT = "blame.lastCommit";
    public static final String PARENT_COMMIT = "blame.parentCommit";
    public static final String BACK = "blame.back";
    public static final String LINE_HISTORY = "blame.lineHistory";

    private BlameCommands() {
    }
}
