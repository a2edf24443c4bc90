package norterex;

/**
 * A path that a {@link RootChecker} tells to be a repository root or not.
 */
public interface RootPath {
}
