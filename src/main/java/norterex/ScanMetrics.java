/*
 * Keeps a process-wide count of started status scans; start increments it atomically and logs the
 * new number at trace level.
 */
package norterex;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the status scans that were started.
 */
final class ScanMetrics {
	private static final AtomicLong scans = new AtomicLong();

	private ScanMetrics() {
	}

	static void start() {
		final long count = scans.incrementAndGet();
		if (StatusScanner.scannerLog.isTraceEnabled()) {
			StatusScanner.scannerLog.trace("Status scan #" + count);
		}
	}
}
