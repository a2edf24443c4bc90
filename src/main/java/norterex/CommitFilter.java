package norterex;

/**
 * The checks run before a commit; DEFAULT runs none beyond those of Git itself.
 */
public enum CommitFilter implements CommitService {
    DEFAULT
}
