package norterex;

/**
 * Jobs that wait to be run in the background.
 */
public interface JobQueue {
	/** Drops the jobs that have not started yet. */
	void cancel();
}
