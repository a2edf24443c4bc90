package norterex;

/**
 * The state of a repository's log that is clean to work on: what the views of the repository show.
 */
public interface CleanSelection {
}
