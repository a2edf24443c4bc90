package norterex;

/**
 * The header of a reftable file: format version, block size and the range of update indices it holds.
 */
public final class RefHeader {
	static final int MAGIC = 0x52454654; // "REFT"

	private final int version;
	private final int blockSize;
	private final long minUpdateIndex;
	private final long maxUpdateIndex;

	RefHeader(int version, int blockSize, long minUpdateIndex, long maxUpdateIndex) {
		this.version = version;
		this.blockSize = blockSize;
		this.minUpdateIndex = minUpdateIndex;
		this.maxUpdateIndex = maxUpdateIndex;
	}

	public int getVersion() {
		return version;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public long getMinUpdateIndex() {
		return minUpdateIndex;
	}

	public long getMaxUpdateIndex() {
		return maxUpdateIndex;
	}

	/** Length of the file header, 24 bytes in version 1, 28 in version 2 (which adds the hash id). */
	int getLength() {
		return version == 1 ? 24 : 28;
	}
}
