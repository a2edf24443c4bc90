package norterex;

/**
 * Measures how long a status scan takes and logs it when the scan ends.
 */
final class ScanTimer {
	private final long startTime;
	private long scanStart;

	ScanTimer(long startTime) {
		this.startTime = startTime;
	}

	void start() {
		scanStart = System.currentTimeMillis();
	}

	void stop() {
		final long now = System.currentTimeMillis();
		if (StatusScanner.scannerLog.isDebugEnabled()) {
			StatusScanner.scannerLog.debug("Scan took " + (now - scanStart) + " ms (" + (now - startTime) + " ms since preparation started)");
		}
	}
}
