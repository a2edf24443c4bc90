/*
 * Reads a version 2 pack index: checks the signature and version, loads the fanout, then derives
 * where the CRC, 32-bit offset and 64-bit offset tables start from the object count.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Support the pack index v2 table of contents.
 * <p>
 * This version supports files larger than 4 GB, and CRC-32 checksums.
 */
class PackIndexV2 extends PackIndex {
	private final long crcStart;
	private final long offsetsStart;
	private final long largeOffsetsStart;
	private final byte[] names;

	public PackIndexV2(@NotNull Path idx, @NotNull ObjectIdFactory idFactory) throws IOException {
		super(idx, idFactory);

		// Big-endian magic number as a signed integer.
		final int SIGNATURE = -9154717;
		if (readInt(0) != SIGNATURE) {
			// The file is closed before throwing, because the caller never receives this object
			// and so cannot close it.
			close();
			throw new PackIndexException("Invalid pack index signature");
		}

		if (readInt(4) != 2) {
			close();
			throw new PackIndexException("Invalid pack index version");
		}

		int idLength = idFactory.getRawLength();
		// The fanout sits after the 8-byte header, and its 256 four-byte entries end at 1032,
		// where the headerless name entries begin.
		long objectCount = init(8, 1032, idLength, 0);
		// With 10 objects and 20-byte ids, CRCs start at 1232, offsets at 1272 and large offsets
		// at 1312.
		crcStart = 1032 + (objectCount * idLength);
		offsetsStart = crcStart + (objectCount * 4);
		largeOffsetsStart = offsetsStart + (objectCount * 4);
		long size = (int) length() - 2 * idLength;
		names = readBytes(size, idLength);
	}

	@Override
	public byte[] getNameTable() {
		return names;
	}

	@Override
	public long offsetOf(long position) throws IOException {
		long offset32 = Integer.toUnsignedLong(readInt(addressOf(offsetsStart, position, 4)));
		if ((offset32 & (1L << 31)) == 0)
			return offset32;
		// The low 31 bits index the 64-bit table; e.g. 0x80000002 reads 8 bytes at
		// largeOffsetsStart + 16.
		long offset64 = addressOf(largeOffsetsStart, offset32 & ~(1L << 31), 8);
		return readLong(offset64);
	}

	@Override
	public long getCrc(long position) throws IOException {
		return Integer.toUnsignedLong(readInt(addressOf(crcStart, position, 4)));
	}
}
