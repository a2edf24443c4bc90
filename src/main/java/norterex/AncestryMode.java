package norterex;

/**
 * Which parents the log follows: all of them, or only the first parents of merge commits.
 */
public enum AncestryMode {
    DEFAULT, FIRST_PARENT
}
