package norterex;

/**
 * What a commit takes: only the staged changes or all changes of the working tree.
 */
public enum CommitScope {
    INDEX,
    ALL
}
