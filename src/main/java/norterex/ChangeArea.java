package norterex;

/**
 * Where a change of a file lies: staged in the index or only in the working tree.
 */
public enum ChangeArea {
    /**
     * A change staged in the index; unstaged changes are WORKING_TREE.
     */
    INDEX,
    WORKING_TREE
}
