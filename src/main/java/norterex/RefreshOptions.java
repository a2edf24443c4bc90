package norterex;

/**
 * How a window refreshes after files of its repositories changed: how long it waits for further changes first.
 */
final class RefreshOptions {
	static final RefreshOptions DEFAULT = new RefreshOptions (500);

	private final int delayMillis;

	RefreshOptions (int delayMillis) {
		this.delayMillis = delayMillis;
	}

	int getDelayMillis () {
		return delayMillis;
	}
}
