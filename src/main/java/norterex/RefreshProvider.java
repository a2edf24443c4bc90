package norterex;

/**
 * What a refresh of the local files of a repository reads its options from.
 */
public interface RefreshProvider {
}
