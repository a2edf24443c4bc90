package norterex;

/**
 * The kind of a rebase in progress.
 */
public enum RebaseMode {
    apply,
    merge,
    split
}
