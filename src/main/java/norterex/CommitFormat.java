package norterex;

/**
 * How a commit message input lays out the message.
 */
public enum CommitFormat {
    DEFAULT
}
