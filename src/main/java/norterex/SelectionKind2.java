package norterex;

/**
 * The state of the repository that decides which commands may change history.
 */
public enum SelectionKind2 {
    NORMAL, LIMITED, REGULAR, STANDARD, MERGING, normal
}
