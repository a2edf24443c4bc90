package norterex;

/**
 * Learns on the UI thread when a task runner starts working and when it has finished all its jobs.
 */
public interface BusyListener {
	void onBusy();

	void onIdle();
}
