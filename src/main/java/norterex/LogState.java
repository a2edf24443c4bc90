package norterex;

/**
 * The state of a loaded log of a repository, handed from the task that loads it to the views that show it.
 */
public class LogState extends CommitId {
}
