package norterex;

/**
 * Something shown in the log that can be turned into an {@link Anchor}: a ref, a commit, a stash.
 */
public interface AnchorSpec {
}
