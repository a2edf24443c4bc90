package norterex;

/**
 * Finds the common parents of the revisions that a compare shows.
 */
public interface ParentResolver {
}
