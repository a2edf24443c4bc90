package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Access to an index describing a pack file, including all object ids.
 * <p>
 * This index allows efficient resolving of an ObjectId to the offset within 
 * the pack file for the object. Objects ids are maintained as a dense array,
 * sorted in index order.
 **/
abstract class PackIndex extends FileBackedIndex {

	/**
	 * Cumulative counts: fanout[i] is the number of ids whose first byte is at most i, so
	 * fanout[255] is the total.
	 */
	private final long[] fanout;

	/**
	 * Every lookup shares this one array, so an entry read is only valid until the next read.
	 */
	private final byte[] scratch;	// Buffer holding one object id
	private long tableStart;		// Offset in file where name table starts
	private int entrySize;			// The size of each name table entry
	private int headerSize;			// Size of header in each table entry
	private long objectCount;		// Number of object ids in keyTable

	@NotNull private final ObjectIdFactory idFactory;

	protected PackIndex(@NotNull Path file, @NotNull ObjectIdFactory idFactory) throws IOException {
		super(file);
		this.idFactory = idFactory;
		fanout = new long[0x100];
		scratch = new byte[idFactory.getRawLength()];
	}

	/**
	 * @return the bytes stored in the trailer of the index file.
	 */
	abstract public byte[] getNameTable();

	/**
	 * For example, a start of 1032, position 3 and size 20 give 1092.
	 */
	protected static long addressOf(long start, long pos, int size) {
		return start + pos * size;
	}

	public final long getObjectCount() {
		return objectCount;
	}

	public final ObjectId getObjectId(long i) throws IOException {
		return idFactory.fromRawNonNull(readEntry(i));
	}

	public final long findOffset(ObjectId objectId) throws IOException {
		long pos = findPosition(objectId);
		if (pos < 0)
			return -1;
		return offsetOf(pos);
	}

	/**
	 * @return position in key table, for use with {@link #getObjectId(long)} or
	 *         {@link #offsetOf(long)}, or insertion point as <code>-pos-1;</code> if not
	 *         found.
	 */
	public final long findPosition(ObjectId objectId) throws IOException {
		// The first byte of the id picks the fanout bucket, and the bucket's first global position
		// is the previous cumulative count.
		int levelOne = objectId.getIndex();
		long firstPack = levelOne > 0 ? fanout[levelOne - 1] : 0;
		int index = binarySearch(objectId, levelOne);
		if (index < 0)
			return -firstPack + index;
		return firstPack + index;
	}

	/**
	 * @param position into the key table index
	 * @return offset of the object in the pack file
	 */
	public abstract long offsetOf(long position) throws IOException;

	/**
	 * @param position in key table index
	 * @return 32 bit CRC32 checksum, or -1 if unavailable
	 */
	public abstract long getCrc(long position) throws IOException;

	/**
	 * Sets the table geometry first, because lookups depend on it. Each fanout count is read as 4
	 * unsigned bytes.
	 */
	protected final long init(long fanoutStart, long tableStart, int entrySize, int headerSize)
			throws IOException {
		this.tableStart = tableStart;
		this.entrySize = entrySize;
		this.headerSize = headerSize;

		for (int i = 0; i < 256; i++) {
			fanout[i] = Integer.toUnsignedLong(readInt(fanoutStart + i * 4));
		}

		objectCount = fanout[255];
		return objectCount;
	}

	/**
	 * Searches only the bucket for the id's first byte and returns a bucket-relative position.
	 * `remaining` serves as the exclusive upper bound.
	 */
	private int binarySearch(ObjectId objectId, int levelOne) throws IOException {
		long start = levelOne > 0 ? fanout[levelOne - 1] : 0;
		int remaining = (int) (fanout[levelOne] - start);

		// An empty bucket means the insertion point is the bucket start.
		if (remaining == 0)
			return -1;

		int pos = 0;
		do {
			int mid = (remaining + pos) >>> 1;
			int diff = objectId.prefixCompare(readEntry(start + mid), 0);
			if (diff < 0) {
				remaining = mid;
			}
			else if (diff == 0) {
				return mid;
			}
			else {
				pos = mid + 1;
			}
		} while (pos < remaining);
		return -(pos + 1);
	}

	private byte[] readEntry(long i) throws IOException {
		// headerSize skips any bytes that come before the id in a record.
		long offset = addressOf(tableStart, i, entrySize) + headerSize;
		return read(offset, scratch, 0, scratch.length);
	}
}
