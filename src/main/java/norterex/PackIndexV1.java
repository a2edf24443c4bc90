package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Supports the pack index v1 table of contents.
 * <p>
 * Offsets are 32 bit, limiting the pack file to 4 GB.
 */
class PackIndexV1 extends PackIndex {
	private final byte[] names;

	private final int recordSize;

	/**
	 * Layout: a 1024-byte fanout (256 counts of 4 bytes) at offset 0, then records holding a
	 * 4-byte offset followed by the id.
	 */
	public PackIndexV1(@NotNull Path idx, @NotNull ObjectIdFactory idFactory) throws IOException {
		super(idx, idFactory);
		int idLength = idFactory.getRawLength();
		// Each entry is a 4 byte offset followed by the object id.
		recordSize = idLength + 4;
		init(0, 1024, recordSize, 4);
		long size = (int) length() - 2 * ((long)idLength);
		// The name table is read from the trailer, two id lengths before the end of the file.
		names = readBytes(size, 20);
	}

	@Override
	public byte[] getNameTable() {
		return names;
	}

	@Override
	public long offsetOf(long position) throws IOException {
		long offset = addressOf(1024, position, recordSize);
		// The 4 bytes at the start of the record are read as an unsigned 32-bit offset.
		return Integer.toUnsignedLong(readInt(offset));
	}

	@Override
	public long getCrc(long position) {
		// v1 keeps no CRCs.
		return -1;
	}
}
