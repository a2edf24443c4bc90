package norterex;

/**
 * Which pull requests the history shows: none, those involving the user, those and the unassigned ones, or all.
 */
public enum ShowMode {
    NONE,
    MINE,
    MINE_AND_UNASSIGNED,
    ALL
}
