package norterex;

/**
 * The kind of state a repository is in, as far as showing its log is concerned.
 */
public enum RepoStateKind {
    NORMAL, DETACHED, BARE, MISSING
}
