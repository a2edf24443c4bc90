package norterex;

/**
 * The update a repository is busy with; {@link #NONE} while none runs.
 */
public enum RepositoryUpdateMode {
    NONE, RUNNING
}
