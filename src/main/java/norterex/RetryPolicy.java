package norterex;

/**
 * Checks, while a repository's log is loaded, that the licence in force allows to open it.
 */
public interface RetryPolicy extends Updater {
}
