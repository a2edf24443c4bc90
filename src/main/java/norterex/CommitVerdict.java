package norterex;

/**
 * The bisect verdict of a commit.
 */
public enum CommitVerdict {
    good, bad
}
