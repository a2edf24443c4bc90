package norterex;

/**
 * The cache of the diffs of a repository's commits that the commit message editors draw on.
 */
public interface DiffCache {
}
