package norterex;

/**
 * A file of a repository as a file list shows it.
 */
public interface RepositoryFile extends NodeHandle {
    /** Whether Git tracks the file, as opposed to an unversioned or ignored one. */
    boolean isVersioned();
}
