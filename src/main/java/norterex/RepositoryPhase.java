package norterex;

/**
 * The operation that creates the repository of a newly opened tab.
 */
public enum RepositoryPhase {
    /**
     * The constant names are lowercase, so name lookups must use that case.
     */
    initing, cloning
}
